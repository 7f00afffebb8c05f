/*
 * Immutable box-shadow value: inset flag, offsets, blur, spread and color.
 */
package io.dcloud.uniappxv.vue.dynamic

data class DynamicStyleBoxShadowValue(
    val isInset: Boolean,
    val offsetX: Float,
    val offsetY: Float,
    val blurRadius: Float,
    val spreadRadius: Float,
    val color: Int
)
