// Example of the runtime pieces (jobs 18–21 of PLAN.md), doing the renderer's part, under Robolectric:
//   mvn -q test -Dtest=RuntimeExample
// It sets the adapter's bundle loader and style host factory, drives a UniDynamicSharedData and a
// UniDynamicSharedDataComponent (fields, queued keys, flags, render, text layout), a block handle,
// the selection-handle drawables, a rich-text config and the API-level wrappers, printing each result.
package com.manyun.host

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.View
import com.google.common.base.`Internal$$ExternalSyntheticApiModelOutline0` as ApiWrappers
import io.dcloud.uniapp.richtext.PlatformSelectionHandleDrawables
import io.dcloud.uniapp.richtext.RichTextEngineConfig
import io.dcloud.uniapp.richtext.RichTextSelectionHandle
import io.dcloud.uniapp.richtext.SelectionHandleAnchor
import io.dcloud.uniappxv.shareddata.UniDynamicSharedData
import io.dcloud.uniappxv.shareddata.UniDynamicSharedDataComponent
import io.dcloud.uniappxv.shareddata.UniDynamicSharedDataComponentFlatten
import io.dcloud.uniappxv.shareddata.UniDynamicSharedDataComponentOptions
import io.dcloud.uniappxv.shareddata.UniDynamicSharedDataComponentRenderer
import io.dcloud.uniappxv.shareddata.UniDynamicSharedDataComponentStyleIsolation
import io.dcloud.uniappxv.vue.dynamic.TemplateRenderExecutionContext
import io.dcloud.uniappxv.vue.dynamic.TemplateRenderFactoryBlockHandle
import io.dcloud.uniappxv.vue.dynamic.UNI_DYNAMIC_SHARED_DATA_BUNDLE_MAGIC
import io.dcloud.uniappxv.vue.dynamic_adapter.uniDynamicSharedDataLoadBundleBytes
import io.dcloud.uniappxv.vue.dynamic_adapter.uniDynamicSharedDataStyleHostFactory
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A bundle (layout in UniDynamicSharedDataState.kt) of class 1 "Page" (301 fields) and class 2
 * "Label" (3 fields, text layout fid 1, eid 2, node 3 over field 0); the adapter's loader returns it. */
fun useExampleBundle() {
	val bytes = ByteArrayOutputStream()
	DataOutputStream(bytes).run {
		writeInt(UNI_DYNAMIC_SHARED_DATA_BUNDLE_MAGIC)
		writeInt(2)
		fun writeClass(id: Int, fieldCount: Int, name: String, vararg textLayouts: Int) {
			writeInt(id); writeInt(fieldCount); writeShort(name.length); writeBytes(name)
			writeInt(textLayouts.size / 4); textLayouts.forEach(::writeInt)
		}
		writeClass(1, 301, "Page")
		writeClass(2, 3, "Label", 1, 2, 3, 0)
	}
	uniDynamicSharedDataLoadBundleBytes = { bytes.toByteArray() }
	uniDynamicSharedDataStyleHostFactory = { "style host" }
}

fun labelOptions() = UniDynamicSharedDataComponentOptions(1, UniDynamicSharedDataComponentRenderer.KOTLIN_ELEMENT,
	UniDynamicSharedDataComponentStyleIsolation.ISOLATED, UniDynamicSharedDataComponentFlatten.NONE, "example", 2)

@RunWith(RobolectricTestRunner::class)
class RuntimeExample {
	@Test
	fun run() {
		useExampleBundle()
		val page = UniDynamicSharedData()
		page.configureDynamicState("example", 1)
		page._setData(0, "title")
		page._setData(300, 42)
		page._setData(300, 42)
		println("page: queued ${page.queuedJobKeys}, flags ${page.getFlag(0)} ${page.getFlag(9)}")
		page._resetFlags()
		println("page after reset: flags ${page.getFlag(0)} ${page.getFlag(9)}, field 300 = ${page.getField(300)}")

		val label = UniDynamicSharedDataComponent(null, labelOptions())
		label._setData(0, "Hello")
		label._setData(2, true)
		println("label: queued ${label.queuedJobKeys}, flag ${label.getFlag(0)}, flatten ${label.getFlatten()}")
		label._resetFlags()
		println("label after reset: flag ${label.getFlag(0)}")
		println("label renders ${label._renderKotlinElement()}")
		label._createTextLayout(1, 2, 3)
		println("label text layout 1/2/3: made")
		println("label text layout 9/9/9: " + runCatching { label._createTextLayout(9, 9, 9) }.exceptionOrNull())

		val handle = TemplateRenderFactoryBlockHandle(TemplateRenderExecutionContext(), { "rendered with field 0 = ${it?.getField(0)}" }, label)
		println("block handle: ${handle.invoke0()}; ${handle.invoke(listOf(1))}; with the page's: ${handle.invoke(listOf(1), page)}")

		val drawables = PlatformSelectionHandleDrawables(ColorDrawable(0xFFFF0000.toInt()), ColorDrawable(0xFF0000FF.toInt()), 0)
		for (handle in RichTextSelectionHandle.entries) {
			println("selection handle $handle: color %08X".format((drawables.drawableFor(SelectionHandleAnchor(handle)) as ColorDrawable).color))
		}
		println(RichTextEngineConfig(viewportWidth = 1080, viewportHeight = 2400, devicePixelRatio = 3f))

		val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
		val view = View(activity).also { activity.setContentView(it) }
		println("Magnifier: ${ApiWrappers.m(view).let { "${it.width}x${it.height}, zoom ${it.zoom}" }}")
		println("ResourcesLoader: ${ApiWrappers.m().providers}")
		println("Material views: " + runCatching { Class.forName("com.google.android.material.textfield.TextInputLayout") }
			.fold({ "on the runtime classpath" }, { "not run, $it" }))
	}
}
