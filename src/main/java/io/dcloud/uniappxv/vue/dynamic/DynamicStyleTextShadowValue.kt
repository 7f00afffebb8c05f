/*
 * Immutable text-shadow value whose color, unlike the box shadow's, may be null.
 */
package io.dcloud.uniappxv.vue.dynamic

data class DynamicStyleTextShadowValue(
    val offsetX: Float,
    val offsetY: Float,
    val blurRadius: Float,
    val color: Int?
)
