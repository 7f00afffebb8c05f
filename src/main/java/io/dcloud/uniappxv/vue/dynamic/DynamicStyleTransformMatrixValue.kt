/*
 * A six-number matrix, usable wherever a DynamicStyleTransformItem is accepted.
 */
package io.dcloud.uniappxv.vue.dynamic

data class DynamicStyleTransformMatrixValue(
    val a: Float,
    val b: Float,
    val c: Float,
    val d: Float,
    val e: Float,
    val f: Float
) : DynamicStyleTransformItem
