// Stand-in for the app runtime's rich-text engine types (host program, not rebuilt): the render
// mode, the two selection handles and a handle's anchor.
package io.dcloud.uniapp.richtext

enum class RichTextRenderMode { TILE_POOL }

enum class RichTextSelectionHandle { START, END }

class SelectionHandleAnchor(val handle: RichTextSelectionHandle)
