/*
 * Stand-in for the host IDE platform's PSI: an element is a piece of text at an offset; a file is
 * its document's text in a language, read directly (committing does nothing).
 */
package com.intellij.psi

import com.intellij.lang.Language
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.ConcurrentHashMap

open class PsiElement(open val parent: PsiElement? = null, open val textOffset: Int = 0, open val text: String = "") {
  open val containingFile: PsiFile get() = parent!!.containingFile
  val project get() = containingFile.viewProvider.manager.project
}

data class PsiFile(val viewProvider: FileViewProvider, val language: Language) : PsiElement() {
  override val text get() = viewProvider.document.text
  override val containingFile get() = this
  val virtualFile get() = viewProvider.virtualFile
}

open class FileViewProvider(val manager: PsiManager, val virtualFile: VirtualFile) {
  val document get() = FileDocumentManager.getInstance().getDocument(virtualFile)
}

class PsiManager(val project: Project) {
  private val providers = ConcurrentHashMap<VirtualFile, FileViewProvider>()

  fun findViewProvider(file: VirtualFile): FileViewProvider? = providers.getOrPut(file) { FileViewProvider(this, file) }

  companion object {
    fun getInstance(project: Project) = project.getService(PsiManager::class.java)
  }
}

object PsiDocumentManager {
  fun getInstance(project: Project) = this
  fun commitDocument(document: Document) {}
}
