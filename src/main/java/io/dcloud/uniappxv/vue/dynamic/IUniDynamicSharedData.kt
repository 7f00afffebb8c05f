/*
 * Declares the shared data contract: field lookup by id, flag and flatten values, a reactive
 * tracking target, and resolvers for host bindings.
 */
package io.dcloud.uniappxv.vue.dynamic

/**
 * Only getField and reactiveTrackTarget must be implemented; every other member has a default.
 */
interface IUniDynamicSharedData {
    fun getField(fieldId: Int): Any?

    fun getFlag(flagGroupId: Int): Int = 0

    /**
     * Returns 0 unless overridden.
     */
    fun getFlatten(): Int = 0

    val reactiveTrackTarget: Any?

    fun requireSupportedRenderer(renderer: Int) {
    }

    /**
     * Each resolver throws UnsupportedOperationException unless overridden, so it may only be
     * called on implementations that supply those bindings.
     */
    fun resolveKotlinElementHostBindings(): ITemplateRenderKotlinElementHostBindings {
        throw UnsupportedOperationException(
            "IUniDynamicSharedData does not implement resolveKotlinElementHostBindings()."
        )
    }

    fun resolveNativeViewHostBindings(): ITemplateRenderNativeViewHostBindings {
        throw UnsupportedOperationException(
            "IUniDynamicSharedData does not implement resolveNativeViewHostBindings()."
        )
    }

    fun resolveTextLayoutHostBindings(): ITemplateRenderTextLayoutHostBindings {
        throw UnsupportedOperationException(
            "IUniDynamicSharedData does not implement resolveTextLayoutHostBindings()."
        )
    }

    /**
     * Also throws by default; it returns nothing, so an override can only act through side
     * effects.
     */
    fun _createTextLayout(fid: Int, eid: Int, nodeId: Int) {
        throw UnsupportedOperationException(
            "IUniDynamicSharedData does not implement _createTextLayout()."
        )
    }
}
