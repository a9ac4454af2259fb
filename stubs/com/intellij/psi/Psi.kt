/*
 * Stand-in for the host IDE platform's PSI: an element is a piece of a file's text (its offset and
 * text), a file is its document's text in a language, read directly, so committing a document
 * does nothing. The PSI manager keeps one view provider per file.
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
  open val project: Project get() = containingFile.project
}

data class PsiFile(val viewProvider: FileViewProvider, val language: Language) : PsiElement() {
  override val text: String get() = viewProvider.document.text
  override val containingFile: PsiFile get() = this
  override val project: Project get() = viewProvider.manager.project
  val virtualFile: VirtualFile get() = viewProvider.virtualFile
}

open class FileViewProvider(val manager: PsiManager, val virtualFile: VirtualFile) {
  val document: Document get() = FileDocumentManager.getInstance().getDocument(virtualFile)
}

class PsiManager(val project: Project) {
  private val providers = ConcurrentHashMap<VirtualFile, FileViewProvider>()

  fun findViewProvider(file: VirtualFile): FileViewProvider? = providers.getOrPut(file) { FileViewProvider(this, file) }

  companion object {
    @JvmStatic fun getInstance(project: Project): PsiManager = project.getService(PsiManager::class.java)
  }
}

class PsiDocumentManager {
  fun commitDocument(document: Document) {}

  companion object {
    @JvmStatic fun getInstance(project: Project): PsiDocumentManager = project.getService(PsiDocumentManager::class.java)
  }
}
