/*
 * Component variant of dynamic shared data. It hands the base component the options stripped of
 * bundleKey and sharedDataClassId. Its dynamic state is built eagerly while the instance is
 * constructed, so the field, flag and render paths never hit an unconfigured state. Render calls
 * pass the state's output through normalizers. The three host-binding objects are created on first
 * request and then reused for this instance. Field writes follow the same change-then-queue path
 * as the page variant, using the shared chunked key table.
 */
package io.dcloud.uniappxv.shareddata

import io.dcloud.uniappxv.vue.dynamic.ITemplateRenderKotlinElementHostBindings
import io.dcloud.uniappxv.vue.dynamic.ITemplateRenderNativeViewHostBindings
import io.dcloud.uniappxv.vue.dynamic.ITemplateRenderTextLayoutHostBindings
import io.dcloud.uniappxv.vue.dynamic.IUniDynamicSharedData
import io.dcloud.uniappxv.vue.dynamic.UniDynamicSharedDataState
import io.dcloud.uniappxv.vue.dynamic_adapter.createTemplateRenderKotlinElementHostBindings
import io.dcloud.uniappxv.vue.dynamic_adapter.createTemplateRenderNativeViewHostBindings
import io.dcloud.uniappxv.vue.dynamic_adapter.createTemplateRenderTextLayoutHostBindings
import io.dcloud.uniappxv.vue.dynamic_adapter.normalizeTemplateRenderElementBlock
import io.dcloud.uniappxv.vue.dynamic_adapter.normalizeTemplateRenderNativeViewBlock
import java.nio.charset.CharacterCodingException

open class UniDynamicSharedDataComponent @Throws(CharacterCodingException::class) constructor(instance: UniSharedDataPage?, dynamicOptions: UniDynamicSharedDataComponentOptions) : UniSharedDataComponent(
	instance,
	dynamicOptions.toSharedDataComponentOptions(),
), IUniDynamicSharedData {

	override var _scope: UniSharedDataPage? = instance
	val dynamicOptions: UniDynamicSharedDataComponentOptions = dynamicOptions
	/**
	 * Built during construction, so the key table is sized for this class's field count before any
	 * _setData call.
	 */
	private val dynamicState = UniDynamicSharedDataState(this, dynamicStateOptions(dynamicOptions)).also { state ->
		ensureUniDynamicSharedDataFieldKeys(state.getClassDefinition().getFieldCount())
	}
	/**
	 * Lazy: created once on first resolve, so every later call returns the same bindings object.
	 */
	private val kotlinElementHostBindings: ITemplateRenderKotlinElementHostBindings by lazy { createTemplateRenderKotlinElementHostBindings(this) }
	private val nativeViewHostBindings: ITemplateRenderNativeViewHostBindings by lazy { createTemplateRenderNativeViewHostBindings(this) }
	private val textLayoutHostBindings: ITemplateRenderTextLayoutHostBindings by lazy { createTemplateRenderTextLayoutHostBindings(this) }

	override val reactiveTrackTarget: Any get() = this

	override fun getField(fieldId: Int): Any? {
		return dynamicState.getField(fieldId)
	}

	override fun getFlag(flagGroupId: Int): Int {
		return dynamicState.getFlag(flagGroupId)
	}

	/**
	 * The raw block from the state is normalized before it is returned to the caller.
	 */
	override fun _renderKotlinElement(): Any? {
		return normalizeTemplateRenderElementBlock(dynamicState.renderKotlinElement())
	}

	override fun _renderNativeView(): Any? {
		return normalizeTemplateRenderNativeViewBlock(dynamicState.renderNativeView())
	}

	/**
	 * A write queues jobs only when the state reports a change; the job key is found from
	 * fieldId's high bits (chunk) and low byte (index).
	 */
	open fun _setData(fieldId: Int, value: Any?) {
		if (dynamicState.setField(fieldId, value)) {
			_queueJobs(getUniDynamicSharedDataFieldKeyChunks()[fieldId ushr 8]!![fieldId and 0xFF])
		}
	}

	override fun _createTextLayout(fid: Int, eid: Int, nodeId: Int) {
		// A null result means no text-layout metadata matched these ids, so the error reports all
		// three.
		if (dynamicState.createTextLayout(fid, eid, nodeId) == null) {
			throw IllegalStateException("Dynamic textLayout metadata not found: fid=$fid, eid=$eid, nodeId=$nodeId")
		}
	}

	override fun requireSupportedRenderer(fid: Int) {
		super<IUniDynamicSharedData>.requireSupportedRenderer(fid)
	}

	override fun resolveKotlinElementHostBindings(): ITemplateRenderKotlinElementHostBindings {
		return kotlinElementHostBindings
	}

	override fun resolveNativeViewHostBindings(): ITemplateRenderNativeViewHostBindings {
		return nativeViewHostBindings
	}

	override fun resolveTextLayoutHostBindings(): ITemplateRenderTextLayoutHostBindings {
		return textLayoutHostBindings
	}

	/**
	 * Base flags are reset first, then the dynamic state's flags.
	 */
	override fun _resetFlags() {
		super._resetFlags()
		dynamicState.resetFlags()
	}

	/**
	 * Reads the flatten value through get_flatten rather than the interface default.
	 */
	override fun getFlatten(): Int {
		return get_flatten()
	}
}
