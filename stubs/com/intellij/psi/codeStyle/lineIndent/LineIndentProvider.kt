/* Stand-in for the host IDE platform's providers of a new line's indent on Enter. */
package com.intellij.psi.codeStyle.lineIndent

import com.intellij.lang.Language
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface LineIndentProvider {
  fun getLineIndent(project: Project, editor: Editor, language: Language?, offset: Int): String?
  fun isSuitableFor(language: Language?): Boolean

  companion object {
    val EP_NAME = ExtensionPointName<LineIndentProvider>("com.intellij.lineIndentProvider")
  }
}
