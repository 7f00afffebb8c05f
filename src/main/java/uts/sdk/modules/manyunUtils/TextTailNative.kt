/*
 * Lays out a string at a given width and fixed line height, then reports where its last line sits,
 * as JSON. Inputs are in density-independent units: they are multiplied by density to get pixels
 * for the layout, and the results are divided back. Invalid input returns an "unavailable" status,
 * and any exception during layout returns "failed".
 */
package uts.sdk.modules.manyunUtils

import android.graphics.Paint
import android.graphics.Typeface
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.StaticLayout
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.text.style.LineHeightSpan
import org.json.JSONObject
import kotlin.math.roundToInt

object TextTailNative {
    @JvmStatic
    fun measure(
        body: String,
        width: Double,
        font: Double,
        leading: Double,
        density: Double,
    ): String {
        // For example, an empty body, a zero width or a body longer than 65,536 characters all
        // take this early return.
        if (body.isEmpty() || body.length > 65_536 || width <= 0 || font <= 0 || leading <= 0 || density <= 0) {
            return """{"status":"unavailable"}"""
        }
        return try {
            val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
                textSize = (font * density).toFloat()
                typeface = Typeface.DEFAULT
            }
            val metrics = paint.fontMetrics
            val text = SpannableString(body).apply {
                // For example, leading 20 at density 3 forces each line to 60 px.
                val forcedHeight = (leading * density).roundToInt()
                setSpan(
                    // Spread the extra line height evenly above and below the glyphs
                    LineHeightSpan { _, _, _, _, _, fontMetrics ->
                        val extra = forcedHeight -
                            (fontMetrics.descent - fontMetrics.ascent)
                        // With forcedHeight 60, ascent -40 and descent 10, extra is 10, so ascent
                        // becomes -45 and descent becomes 15. The integer split puts any odd pixel
                        // below the glyphs. Lines that are already taller are left unchanged.
                        if (extra >= 0) {
                            fontMetrics.ascent -= extra / 2
                            fontMetrics.descent += extra - extra / 2
                            fontMetrics.top = fontMetrics.ascent
                            fontMetrics.bottom = fontMetrics.descent
                        }
                    },
                    0,
                    body.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            val layout = StaticLayout.Builder
                .obtain(text, 0, text.length, paint, (width * density).toInt().coerceAtLeast(1))
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setTextDirection(TextDirectionHeuristics.LTR)
                .setIncludePad(true)
                .setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE)
                .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE)
                .build()
            // The guard ensures the body is not empty, so there is at least one line and this
            // index is 0 or more.
            val last = layout.lineCount - 1
            // lastStart is the character offset where the last line begins. bottom adds the
            // descent of the plain paint, captured before the span, to the last baseline, so it
            // marks the bottom of the glyphs rather than of the padded line.
            JSONObject()
                .put("status", "ready")
                .put("width", width)
                .put("lastStart", layout.getLineStart(last))
                .put("height", layout.height / density)
                .put("lines", layout.lineCount)
                .put("left", layout.getLineLeft(last) / density)
                .put("right", layout.getLineRight(last) / density)
                .put("bottom", (layout.getLineBaseline(last) + metrics.descent) / density)
                .toString()
        } catch (_: Exception) {
            """{"status":"failed"}"""
        }
    }
}
