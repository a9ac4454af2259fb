/*
 * Stand-in for the host IDE platform's code style: a line's indent is the previous non-blank
 * line's, one level more after a line ending in `:`.
 */
package com.intellij.psi.codeStyle

import com.intellij.formatting.FormattingMode
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

object CodeStyleManager {
  fun getInstance(project: Project) = this

  fun getLineIndent(file: PsiFile, offset: Int, mode: FormattingMode): String? {
    val previous = file.text.take(offset).lines().lastOrNull { it.isNotBlank() } ?: return ""
    return previous.takeWhile { it.isWhitespace() } + if (previous.trimEnd().endsWith(":")) "    " else ""
  }
}
