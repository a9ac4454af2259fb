/*
 * A notebook's PSI: the view provider giving the notebook's text as a file in a Python-kind
 * language, a cell's index, and the PSI of a notebook's cell by its index.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.jetbrains.python.PythonLanguage
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell
import org.jetbrains.plugins.notebooks.jupyter.python.JupyterPyDialect
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines

data class PythonBaseFileViewProvider(val base: FileViewProvider) : FileViewProvider(base.manager, base.virtualFile) {
  fun getPsi(language: Language): PsiFile? = if (language.isKindOf(PythonLanguage.INSTANCE)) PsiFile(this, language) else null
}

/** The cell's position among the notebook's cells now; -1 once it is removed. */
val JupyterPsiCell.cellIndex: Int get() = pointer.get()?.ordinal ?: -1

/** The PSI, in the notebook's Python dialect, of the notebook's cell [index]; null if there is none. */
fun VirtualFile.getJupyterPsiCell(project: Project, index: Int): JupyterPsiCell? {
  val file = PythonBaseFileViewProvider(PsiManager.getInstance(project).findViewProvider(this)!!).getPsi(JupyterPyDialect)!!
  return NotebookCellLines.get(file.viewProvider.document).pointers.getOrNull(index)?.let { JupyterPsiCell(file, it) }
}
