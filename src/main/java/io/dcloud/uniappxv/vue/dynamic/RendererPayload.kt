/*
 * Bundles a renderer id with its register count, constant pool, render instructions and callbacks;
 * the lists default to empty.
 */
package io.dcloud.uniappxv.vue.dynamic

data class RendererPayload(
    val renderer: Int,
    val regCount: Int,
    val constPool: List<Any?> = emptyList(),
    val render: List<TemplateRenderInstruction> = emptyList(),
    val callbacks: List<TemplateRenderCallback> = emptyList()
)
