/*
 * Options for a dynamic shared-data component: integer codes for renderer, style isolation and
 * flatten, plus the bundle key and class id. A secondary constructor takes typed wrappers and
 * stores their value codes. The hash is computed as a 31-multiplier chain over all six properties.
 * Conversion to base component options keeps only the first four properties.
 */
package io.dcloud.uniappxv.shareddata

data class UniDynamicSharedDataComponentOptions (
	val vueId: Int,
	val renderer: Int,
	val styleIsolation: Int,
	val flatten: Int,
	val bundleKey: String = "",
	val sharedDataClassId: Int = 0,
) {
	/**
	 * Each wrapper argument is reduced to its .value integer before the primary constructor stores
	 * it.
	 */
	constructor(
		vueId: Int,
		renderer: UniDynamicSharedDataComponentRenderer,
		styleIsolation: UniDynamicSharedDataComponentStyleIsolation,
		flatten: UniDynamicSharedDataComponentFlatten,
		bundleKey: String = "",
		sharedDataClassId: Int = 0,
	) : this(
		vueId,
		renderer.value,
		styleIsolation.value,
		flatten.value,
		bundleKey,
		sharedDataClassId,
	)

	/**
	 * Starts from vueId and folds in each later property in declaration order, so equal options
	 * always hash equally.
	 */
	override fun hashCode(): Int {
		var hash = vueId
		hash = 31 * hash + renderer.hashCode()
		hash = 31 * hash + styleIsolation.hashCode()
		hash = 31 * hash + flatten.hashCode()
		hash = 31 * hash + bundleKey.hashCode()
		hash = 31 * hash + sharedDataClassId.hashCode()
		return hash
	}
	internal fun toSharedDataComponentOptions(): UniSharedDataComponentOptions {
		return UniSharedDataComponentOptions(vueId, renderer, styleIsolation, flatten)
	}
}
