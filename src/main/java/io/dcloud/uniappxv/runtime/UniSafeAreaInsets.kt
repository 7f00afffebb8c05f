/*
 * Plain holder for four integer insets, all defaulting to zero.
 */
package io.dcloud.uniappxv.runtime

data class UniSafeAreaInsets(
  var left: Int=0,
  var right: Int=0,
  var top: Int=0,
  var bottom: Int=0
)
