/*
 * Pairs start and end selection-handle drawables with a tint color and picks one per anchor.
 */
package io.dcloud.uniapp.richtext

import android.graphics.drawable.Drawable

/**
 * 选择柄起止两端的 Drawable 及着色颜色。
 */
internal data class PlatformSelectionHandleDrawables(
    val start: Drawable,
    val end: Drawable,
    val tintColor: Int
) {
    fun drawableFor(anchor: SelectionHandleAnchor): Drawable {
        // Any handle other than START gets the end drawable.
        return if (anchor.handle == RichTextSelectionHandle.START) start else end
    }
}
