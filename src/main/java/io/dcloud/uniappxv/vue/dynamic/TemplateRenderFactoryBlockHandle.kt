/*
 * Exposes a template factory executor as a block handle, rendering it through the execution
 * context.
 */
package io.dcloud.uniappxv.vue.dynamic

class TemplateRenderFactoryBlockHandle(
    private val context: TemplateRenderExecutionContext,
    private val executor: TemplateRenderFactoryExecutor,
    private val sharedData: IUniDynamicSharedData?
) : TemplateRenderBlockHandle {
    override fun invoke0(): Any? {
        return context.renderTemplateFactory(executor, sharedData)
    }

    /**
     * Ignores args and renders with the shared data captured at construction.
     */
    override fun invoke(args: List<Any?>): Any? {
        return invoke0()
    }

    /**
     * Ignores args; the given shared data replaces the stored one for this call only.
     */
    override fun invoke(args: List<Any?>, sharedDataInstance: IUniDynamicSharedData): Any? {
        return context.renderTemplateFactory(executor, sharedDataInstance)
    }
}
