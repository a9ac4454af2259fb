/* A notebook's PSI: its text as a file in a language, cell index, and the one way to get a cell's PSI. */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell
import org.jetbrains.plugins.notebooks.jupyter.python.JupyterPyDialect
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines

data class PythonBaseFileViewProvider(val base: FileViewProvider) : FileViewProvider(base.manager, base.virtualFile) {
  fun getPsi(language: Language) = PsiFile(this, language)
}

val JupyterPsiCell.cellIndex get() = pointer.get()?.ordinal ?: -1

fun VirtualFile.getJupyterPsiCell(project: Project, index: Int): JupyterPsiCell? {
  val file = PythonBaseFileViewProvider(PsiManager.getInstance(project).findViewProvider(this)!!).getPsi(JupyterPyDialect)
  return NotebookCellLines.get(file.viewProvider.document).pointers.getOrNull(index)?.let { JupyterPsiCell(file, it) }
}
