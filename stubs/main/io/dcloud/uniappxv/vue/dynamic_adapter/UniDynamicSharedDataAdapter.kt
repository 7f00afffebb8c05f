// Stand-in for the dynamic template renderer's adapter (host program, not rebuilt). The host sets
// uniDynamicSharedDataLoadBundleBytes (bundle key -> bundle bytes, layout in
// UniDynamicSharedDataState.kt) and uniDynamicSharedDataStyleHostFactory (shared data -> style
// host); the require functions throw IllegalStateException until they are set. A rendered block of
// one node normalizes to that node, an empty block to null.
package io.dcloud.uniappxv.vue.dynamic_adapter

import io.dcloud.uniappxv.vue.dynamic.ITemplateRenderKotlinElementHostBindings
import io.dcloud.uniappxv.vue.dynamic.ITemplateRenderNativeViewHostBindings
import io.dcloud.uniappxv.vue.dynamic.ITemplateRenderTextLayoutHostBindings
import io.dcloud.uniappxv.vue.dynamic.IUniDynamicSharedData

@Volatile
var uniDynamicSharedDataLoadBundleBytes: ((bundleKey: String) -> ByteArray)? = null

@Volatile
var uniDynamicSharedDataStyleHostFactory: ((sharedData: IUniDynamicSharedData) -> Any)? = null

fun requireUniDynamicSharedDataLoadBundleBytes(): (bundleKey: String) -> ByteArray {
	return uniDynamicSharedDataLoadBundleBytes ?: throw IllegalStateException("The host has not set uniDynamicSharedDataLoadBundleBytes.")
}

fun requireUniDynamicSharedDataStyleHostFactory(): (sharedData: IUniDynamicSharedData) -> Any {
	return uniDynamicSharedDataStyleHostFactory ?: throw IllegalStateException("The host has not set uniDynamicSharedDataStyleHostFactory.")
}

/** Bindings of one kind ("kotlin-element", "native-view" or "text-layout") to one shared data. */
class TemplateRenderHostBindings(val kind: String, val sharedData: IUniDynamicSharedData) :
	ITemplateRenderKotlinElementHostBindings, ITemplateRenderNativeViewHostBindings, ITemplateRenderTextLayoutHostBindings

fun createTemplateRenderKotlinElementHostBindings(sharedData: IUniDynamicSharedData): ITemplateRenderKotlinElementHostBindings {
	return TemplateRenderHostBindings("kotlin-element", sharedData)
}

fun createTemplateRenderNativeViewHostBindings(sharedData: IUniDynamicSharedData): ITemplateRenderNativeViewHostBindings {
	return TemplateRenderHostBindings("native-view", sharedData)
}

fun createTemplateRenderTextLayoutHostBindings(sharedData: IUniDynamicSharedData): ITemplateRenderTextLayoutHostBindings {
	return TemplateRenderHostBindings("text-layout", sharedData)
}

fun normalizeTemplateRenderElementBlock(block: Any?): Any? = normalizeBlock(block)

fun normalizeTemplateRenderNativeViewBlock(block: Any?): Any? = normalizeBlock(block)

private fun normalizeBlock(block: Any?): Any? {
	if (block !is List<*>) return block
	return when (block.size) {
		0 -> null
		1 -> block[0]
		else -> block
	}
}
