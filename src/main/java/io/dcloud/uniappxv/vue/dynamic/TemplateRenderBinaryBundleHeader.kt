/*
 * Holds a binary bundle header: magic value, version, and program and section counts.
 */
package io.dcloud.uniappxv.vue.dynamic

data class TemplateRenderBinaryBundleHeader(
    val magic: Long,
    val version: Int,
    val programCount: Int,
    val sectionCount: Int
)
