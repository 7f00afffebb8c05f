/*
 * Holds one binary section's kind, length and bytes; data-class equality compares the arrays by
 * reference.
 */
package io.dcloud.uniappxv.vue.dynamic

data class TemplateRenderBinarySection(
    val kind: Int,
    val length: Int,
    val bytes: ByteArray
)
