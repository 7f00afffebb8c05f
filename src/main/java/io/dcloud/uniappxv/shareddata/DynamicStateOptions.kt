package io.dcloud.uniappxv.shareddata

import io.dcloud.uniappxv.vue.dynamic.UniDynamicSharedDataStateOptions
import io.dcloud.uniappxv.vue.dynamic_adapter.requireUniDynamicSharedDataLoadBundleBytes
import io.dcloud.uniappxv.vue.dynamic_adapter.requireUniDynamicSharedDataStyleHostFactory

/**
 * The same options UniDynamicSharedData.configureDynamicState builds, taken from the component's
 * options; throws until the host has set the bundle loader and the style host factory.
 */
internal fun dynamicStateOptions(dynamicOptions: UniDynamicSharedDataComponentOptions): UniDynamicSharedDataStateOptions {
	return UniDynamicSharedDataStateOptions(
		dynamicOptions.bundleKey,
		dynamicOptions.sharedDataClassId,
		requireUniDynamicSharedDataLoadBundleBytes(),
		requireUniDynamicSharedDataStyleHostFactory(),
	)
}
