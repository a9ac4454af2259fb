/*
 * Stand-in for the host IDE platform's editor colour schemes: one global scheme, white with a
 * monospaced font.
 */
package com.intellij.openapi.editor.colors

import java.awt.Color
import java.awt.Font

enum class EditorFontType { PLAIN }

class EditorColorsScheme {
  val defaultBackground: Color = Color.WHITE
  fun getFont(type: EditorFontType) = Font(Font.MONOSPACED, Font.PLAIN, 12)
}

object EditorColorsManager {
  val globalScheme = EditorColorsScheme()
  fun getInstance() = this
}
