// Stand-in for the dynamic template renderer's types (host program, not rebuilt): the host-binding
// interfaces, the marker types the style and binary data classes implement or hold, and the
// execution context, which renders a template factory by running its executor with the given
// shared data.
package io.dcloud.uniappxv.vue.dynamic

interface ITemplateRenderKotlinElementHostBindings

interface ITemplateRenderNativeViewHostBindings

interface ITemplateRenderTextLayoutHostBindings

interface DynamicStyleTransformItem

interface DynamicStyleTransitionPropertyValue

interface DynamicStyleTransitionTimingFunction

interface TemplateRenderInstruction

interface TemplateRenderCallback

interface TemplateRenderCallbackKind

interface TemplateRenderEffectGuard

fun interface TemplateRenderFactoryExecutor {
	fun execute(sharedData: IUniDynamicSharedData?): Any?
}

class TemplateRenderExecutionContext {
	fun renderTemplateFactory(executor: TemplateRenderFactoryExecutor, sharedData: IUniDynamicSharedData?): Any? {
		return executor.execute(sharedData)
	}
}

interface TemplateRenderBlockHandle {
	fun invoke0(): Any?

	fun invoke(args: List<Any?>): Any?

	fun invoke(args: List<Any?>, sharedDataInstance: IUniDynamicSharedData): Any?
}
