/* A notebook cell's PSI, following edits; its source is the text after its marker line (or empty). */
package org.jetbrains.plugins.notebooks.jupyter.psi

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointer

data class JupyterPsiCell(override val containingFile: PsiFile, val pointer: NotebookIntervalPointer) : PsiElement(containingFile) {
  val source: PsiElement
    get() = (pointer.get()?.source ?: 0..-1).let { PsiElement(this, it.first, containingFile.text.substring(it)) }
}
