/*
 * A transition-property value naming exactly one property by its numeric id.
 */
package io.dcloud.uniappxv.vue.dynamic

data class DynamicStyleTransitionPropertySingleValue(
    val propertyId: Int
) : DynamicStyleTransitionPropertyValue
