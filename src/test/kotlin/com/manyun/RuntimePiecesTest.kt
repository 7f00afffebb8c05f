package com.manyun

import android.graphics.drawable.ColorDrawable
import com.manyun.host.labelOptions
import com.manyun.host.useExampleBundle
import io.dcloud.uniapp.richtext.PlatformSelectionHandleDrawables
import io.dcloud.uniapp.richtext.RichTextSelectionHandle
import io.dcloud.uniapp.richtext.SelectionHandleAnchor
import io.dcloud.uniappxv.shareddata.UniDynamicSharedData
import io.dcloud.uniappxv.shareddata.UniDynamicSharedDataComponent
import io.dcloud.uniappxv.shareddata.getUniDynamicSharedDataFieldKeyChunks
import io.dcloud.uniappxv.vue.dynamic.IUniDynamicSharedData
import io.dcloud.uniappxv.vue.dynamic.TemplateRenderExecutionContext
import io.dcloud.uniappxv.vue.dynamic.TemplateRenderFactoryBlockHandle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Robolectric only for the Drawables of the selection handles.
@RunWith(RobolectricTestRunner::class)
class RuntimePiecesTest {
	// The adapter's loader and style host factory are static: every test sets them (class 1 "Page" of
	// 301 fields, class 2 "Label" of 3 fields with one text layout). Queued keys belong to the instance.
	@Before
	fun bundle() = useExampleBundle()

	private fun page() = UniDynamicSharedData().apply { configureDynamicState("example", 1) }

	@Test
	fun setDataPast255QueuesTheKeyAtItsChunkAndSlotOnlyOnChange() {
		val page = page()
		page._setData(300, "a")
		page._setData(300, "a")
		assertEquals(listOf(getUniDynamicSharedDataFieldKeyChunks()[1]!![44]), page.queuedJobKeys)
	}

	@Test
	fun unconfiguredReportsFlagZeroButThrowsOnGetField() {
		assertEquals(0, UniDynamicSharedData().getFlag(0))
		assertThrows(IllegalStateException::class.java) { UniDynamicSharedData().getField(0) }
	}

	@Test
	fun resetFlagsClearsTheStateFlags() {
		val page = page().apply { _setData(33, 1) }
		val label = UniDynamicSharedDataComponent(null, labelOptions()).apply { _setData(1, 1) }
		assertEquals(listOf(2, 2), listOf(page.getFlag(1), label.getFlag(0)))
		page._resetFlags()
		label._resetFlags()
		assertEquals(listOf(0, 0), listOf(page.getFlag(1), label.getFlag(0)))
	}

	@Test
	fun componentTextLayoutWithUnknownIdsThrows() {
		assertThrows(IllegalStateException::class.java) { UniDynamicSharedDataComponent(null, labelOptions())._createTextLayout(9, 9, 9) }
	}

	@Test
	fun drawableForPicksStartForStartAndEndForEnd() {
		val drawables = PlatformSelectionHandleDrawables(ColorDrawable(1), ColorDrawable(2), 0)
		assertSame(drawables.start, drawables.drawableFor(SelectionHandleAnchor(RichTextSelectionHandle.START)))
		assertSame(drawables.end, drawables.drawableFor(SelectionHandleAnchor(RichTextSelectionHandle.END)))
	}

	@Test
	fun blockHandleRendersWithCapturedSharedDataOrTheCallers() {
		val (captured, callers) = List(2) { object : IUniDynamicSharedData {
			override fun getField(fieldId: Int): Any? = null
			override val reactiveTrackTarget: Any? = null
		} }
		val handle = TemplateRenderFactoryBlockHandle(TemplateRenderExecutionContext(), { it }, captured)
		assertSame(captured, handle.invoke0())
		assertSame(captured, handle.invoke(listOf(1)))
		assertSame(callers, handle.invoke(listOf(1), callers))
	}
}
