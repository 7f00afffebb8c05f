package io.dcloud.uniapp.richtext

/**
 * 渲染视口描述。
 */
private data class RenderViewport(
  val scrollPx: Int,
  val heightPx: Int
)
