/*
 * A transform item rotating by a unit-bearing angle about components x, y, z.
 */
package io.dcloud.uniappxv.vue.dynamic

data class DynamicStyleTransformRotate3DValue(
    val x: Float,
    val y: Float,
    val z: Float,
    val angle: DynamicStyleUnitValue
) : DynamicStyleTransformItem
