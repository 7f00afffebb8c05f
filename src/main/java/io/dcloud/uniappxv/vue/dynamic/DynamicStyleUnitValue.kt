/*
 * Pairs a numeric amount with an integer unit code.
 */
package io.dcloud.uniappxv.vue.dynamic

data class DynamicStyleUnitValue(
    val value: Float,
    val unit: Int
)
