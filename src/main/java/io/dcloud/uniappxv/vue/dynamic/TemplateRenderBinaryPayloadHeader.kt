/*
 * Holds a binary payload header: the renderer, instruction, callback and register counts, plus
 * byte lengths for constant pool, callback metadata and code.
 */
package io.dcloud.uniappxv.vue.dynamic

data class TemplateRenderBinaryPayloadHeader(
    val renderer: Int,
    val renderInstructionCount: Int,
    val callbackCount: Int,
    val regCount: Int,
    val constPoolByteLength: Int,
    val callbackMetaByteLength: Int,
    val codeByteLength: Int
)
