/*
 * A notebook cell's PSI: the cell in the notebook's PSI file, followed through edits by its
 * interval pointer. Its source is the text after the cell's marker line.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointer

data class JupyterPsiCell(override val containingFile: PsiFile, val pointer: NotebookIntervalPointer) : PsiElement(containingFile) {
  /** Empty once the cell is removed. */
  val source: PsiElement
    get() {
      val range = pointer.get()?.let { NotebookCellLines.get(containingFile.viewProvider.document).sourceRange(it) } ?: 0 until 0
      return PsiElement(this, range.first, containingFile.text.substring(range))
    }
}
