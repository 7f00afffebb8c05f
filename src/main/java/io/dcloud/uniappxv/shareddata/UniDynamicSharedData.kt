/*
 * Shared-data object for a page whose fields and flags are served by a dynamic state built from a
 * bundle key and class id. That state exists only after configureDynamicState runs, either through
 * the options constructor or by a later explicit call. Until then, field reads and writes throw,
 * while flag reads and flag resets fall back to the base behaviour. A field write that the state
 * reports as a change is turned into queued jobs using a key looked up in a two-level chunk table.
 */
package io.dcloud.uniappxv.shareddata

import io.dcloud.uniappxv.vue.dynamic.ITemplateRenderKotlinElementHostBindings
import io.dcloud.uniappxv.vue.dynamic.ITemplateRenderNativeViewHostBindings
import io.dcloud.uniappxv.vue.dynamic.ITemplateRenderTextLayoutHostBindings
import io.dcloud.uniappxv.vue.dynamic.IUniDynamicSharedData
import io.dcloud.uniappxv.vue.dynamic.UniDynamicSharedDataState
import io.dcloud.uniappxv.vue.dynamic.UniDynamicSharedDataStateOptions
import io.dcloud.uniappxv.vue.dynamic_adapter.requireUniDynamicSharedDataLoadBundleBytes
import io.dcloud.uniappxv.vue.dynamic_adapter.requireUniDynamicSharedDataStyleHostFactory
import java.nio.charset.CharacterCodingException

/**
 * The no-argument constructor leaves the dynamic state unset.
 */
open class UniDynamicSharedData(scope: UniSharedDataPage?) : UniSharedData(scope), IUniDynamicSharedData {
	constructor() : this(null)
	@Throws(CharacterCodingException::class)
	constructor(scope: UniSharedDataPage?, dynamicOptions: UniDynamicSharedDataComponentOptions) : this(scope) {
		configureDynamicState(dynamicOptions.bundleKey, dynamicOptions.sharedDataClassId)
	}

	override var _scope: UniSharedDataPage? = scope

	private var dynamicState: UniDynamicSharedDataState? = null

	/**
	 * Replaces any earlier state, then sizes the shared field-key table from the class
	 * definition's field count so that _setData lookups have entries for every field id.
	 */
	@Throws(CharacterCodingException::class)
	fun configureDynamicState(bundleKey: String, sharedDataClassId: Int) {
		dynamicState = UniDynamicSharedDataState(this, UniDynamicSharedDataStateOptions(
			bundleKey,
			sharedDataClassId,
			requireUniDynamicSharedDataLoadBundleBytes(),
			requireUniDynamicSharedDataStyleHostFactory(),
		))
		ensureUniDynamicSharedDataFieldKeys(requireDynamicState().getClassDefinition().getFieldCount())
	}

	/**
	 * Every field access goes through here, so an unconfigured instance fails loudly instead of
	 * returning null.
	 */
	fun requireDynamicState(): UniDynamicSharedDataState {
		return dynamicState ?: throw IllegalStateException("UniDynamicSharedData state is not configured.")
	}

	override val reactiveTrackTarget: Any get() = this

	override fun getField(fieldId: Int): Any? {
		return requireDynamicState().getField(fieldId)
	}

	override fun getFlag(flagGroupId: Int): Int {
		// Unlike getField, this does not throw before configuration and reports no flags set.
		return dynamicState?.getFlag(flagGroupId) ?: 0
	}

	/**
	 * Jobs are queued only when setField returns true; an unchanged value queues nothing.
	 */
	open fun _setData(fieldId: Int, value: Any?) {
		val state = requireDynamicState()
		if (state.setField(fieldId, value)) {
			// The high bits of fieldId pick the chunk and the low byte picks the key inside it;
			// for example, fieldId 300 gives chunk 1 and index 44. The !! throws if that chunk is
			// absent.
			_queueJobs(getUniDynamicSharedDataFieldKeyChunks()[fieldId ushr 8]!![fieldId and 0xFF])
		}
	}

	/**
	 * Forwards to the interface's default implementation.
	 */
	override fun _createTextLayout(fid: Int, eid: Int, nodeId: Int) {
		super<IUniDynamicSharedData>._createTextLayout(fid, eid, nodeId)
	}

	override fun requireSupportedRenderer(fid: Int) {
		super<IUniDynamicSharedData>.requireSupportedRenderer(fid)
	}

	override fun resolveKotlinElementHostBindings(): ITemplateRenderKotlinElementHostBindings {
		return super<IUniDynamicSharedData>.resolveKotlinElementHostBindings()
	}

	override fun resolveNativeViewHostBindings(): ITemplateRenderNativeViewHostBindings {
		return super<IUniDynamicSharedData>.resolveNativeViewHostBindings()
	}

	override fun resolveTextLayoutHostBindings(): ITemplateRenderTextLayoutHostBindings {
		return super<IUniDynamicSharedData>.resolveTextLayoutHostBindings()
	}

	/**
	 * Base flags are cleared first; the dynamic reset is skipped when no state was configured.
	 */
	override fun _resetFlags() {
		super._resetFlags()
		dynamicState?.resetFlags()
	}

	override fun getFlatten(): Int {
		return super<IUniDynamicSharedData>.getFlatten()
	}
}
