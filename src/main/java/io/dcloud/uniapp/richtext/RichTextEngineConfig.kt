package io.dcloud.uniapp.richtext

/**
 * 渲染引擎配置。
 */
data class RichTextEngineConfig(
  val renderMode: RichTextRenderMode = RichTextRenderMode.TILE_POOL,
  val viewportWidth: Int,
  val viewportHeight: Int,
  val devicePixelRatio: Float,
  val tileHeight: Int = 170,
  val bufferCount: Int = 1,
  val maxSlotCount: Int = 0,
  val disableSplitScreenRender: Boolean = false
) {
  /**
   * 是否直接使用可变位图作为 tile 位图。
   */
  internal var useDirectMutableTileBitmap: Boolean = false
}
