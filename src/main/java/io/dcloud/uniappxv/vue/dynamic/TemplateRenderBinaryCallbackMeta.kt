/*
 * Describes one callback in a binary payload: id, optional parent id, kind, instruction count,
 * parameter registers, optional shared-data index and effect guards.
 */
package io.dcloud.uniappxv.vue.dynamic

data class TemplateRenderBinaryCallbackMeta(
    val id: Int,
    val parentId: Int?,
    val kind: TemplateRenderCallbackKind,
    val instructionCount: Int,
    val paramStartReg: Int,
    val paramCount: Int,
    val sharedDataParamIndex: Int?,
    val effectGuards: List<TemplateRenderEffectGuard>
)
