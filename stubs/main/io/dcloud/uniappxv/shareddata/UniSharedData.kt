// Stand-in for the app runtime's shared-data base classes (host program, not rebuilt): a page
// scope, the shared-data base and the component base with its options. _queueJobs records every
// key it is given, oldest first, in queuedJobKeys so the host can see them.
package io.dcloud.uniappxv.shareddata

open class UniSharedDataPage

open class UniSharedData(scope: UniSharedDataPage?) {
	open var _scope: UniSharedDataPage? = scope

	private val queuedKeys = mutableListOf<String>()

	val queuedJobKeys: List<String> get() = queuedKeys

	fun _queueJobs(key: String) {
		queuedKeys.add(key)
	}

	/**
	 * The base keeps no flags of its own; subclasses clear theirs.
	 */
	open fun _resetFlags() {
	}
}

class UniSharedDataComponentOptions(
	val vueId: Int,
	val renderer: Int,
	val styleIsolation: Int,
	val flatten: Int,
)

open class UniSharedDataComponent(instance: UniSharedDataPage?, private val options: UniSharedDataComponentOptions) : UniSharedData(instance) {
	/**
	 * The base has no template, so it renders nothing.
	 */
	open fun _renderKotlinElement(): Any? = null

	open fun _renderNativeView(): Any? = null

	fun get_flatten(): Int = options.flatten
}

// The entries are the stand-in's own; the code only reads `value`.
enum class UniDynamicSharedDataComponentRenderer(val value: Int) { KOTLIN_ELEMENT(0), NATIVE_VIEW(1) }

enum class UniDynamicSharedDataComponentStyleIsolation(val value: Int) { ISOLATED(0), APPLY_SHARED(1), SHARED(2) }

enum class UniDynamicSharedDataComponentFlatten(val value: Int) { NONE(0), FLATTEN(1) }
