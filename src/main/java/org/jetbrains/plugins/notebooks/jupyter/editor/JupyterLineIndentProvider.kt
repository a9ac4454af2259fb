/*
 * Supplies the indent for a new line in a notebook editor. It commits the document, finds the
 * notebook's PSI for the requested language (plain Python is mapped to the notebook's Python
 * dialect), and asks the code style manager for the indent used on Enter. It applies only to
 * Python-kind languages and returns null when the file is not a backed notebook or has no PSI.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.formatting.FormattingMode
import com.intellij.lang.Language
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiManager
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.codeStyle.lineIndent.LineIndentProvider
import com.jetbrains.python.PythonLanguage
import org.jetbrains.plugins.notebooks.core.impl.file.takeIfBackedNotebook
import org.jetbrains.plugins.notebooks.jupyter.python.JupyterPyDialect

class JupyterLineIndentProvider : LineIndentProvider {
  override fun getLineIndent(project: Project, editor: Editor, language: Language?, offset: Int): String? {
    if (language == null) return null

    val document = editor.document
    // Committing first makes the PSI match the document text, so the indent reflects the latest
    // edits.
    PsiDocumentManager.getInstance(project).commitDocument(document)
    val file = takeIfBackedNotebook(FileDocumentManager.getInstance().getFile(document)) ?: return null

    // Plain Python is formatted through the notebook's Python dialect
    val psi = PsiManager.getInstance(project).findViewProvider(file)
      ?.let { PythonBaseFileViewProvider(it) }
      ?.getPsi(if (language == PythonLanguage.getInstance()) JupyterPyDialect else language)
    ?: return null

    @Suppress("UnstableApiUsage")
    return CodeStyleManager.getInstance(project).getLineIndent(psi, offset, FormattingMode.ADJUST_INDENT_ON_ENTER)
  }

  override fun isSuitableFor(language: Language?): Boolean {
    // isKindOf also accepts Python dialects, so this provider is asked for JupyterPyDialect too.
    return language?.isKindOf(PythonLanguage.INSTANCE) == true
  }
}
