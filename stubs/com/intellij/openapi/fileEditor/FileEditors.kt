/*
 * Stand-in for the host IDE platform's file editing: one document per file, and the editors open
 * on each file of a project.
 */
package com.intellij.openapi.fileEditor

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

interface FileDocumentManagerListener {
  fun fileContentLoaded(file: VirtualFile, document: Document)
}

object FileDocumentManager {
  private val documents = ConcurrentHashMap<VirtualFile, Document>()
  private val files = ConcurrentHashMap<Document, VirtualFile>()

  /**
   * Any file gets a document here, even a binary one, while the platform returns null for those.
   */
  fun getDocument(file: VirtualFile): Document = documents.getOrPut(file) {
    Document(String(file.contentsToByteArray())).also { doc ->
      files[doc] = file
      ExtensionPointName<FileDocumentManagerListener>("com.intellij.fileDocumentManagerListener").extensionList.forEach { it.fileContentLoaded(file, doc) }
    }
  }

  fun getFile(document: Document): VirtualFile? = files[document]

  fun getInstance() = this
}

class OpenFileDescriptor(val project: Project, val file: VirtualFile)

class FileEditorManager(private val project: Project) {
  private val editors = ConcurrentHashMap<VirtualFile, MutableList<Editor>>()

  val openFiles: List<VirtualFile> get() = editors.keys.toList()

  fun openFile(file: VirtualFile): Editor =
    Editor(FileDocumentManager.getInstance().getDocument(file), project, file).also {
      editors.getOrPut(file) { CopyOnWriteArrayList() }.add(it)
      println("Opened editor: ${file.path}")
    }

  /**
   * Ignores focusEditor and adds a new editor on each call, while the platform reuses an editor
   * already open on the file.
   */
  fun openEditor(descriptor: OpenFileDescriptor, focusEditor: Boolean): List<Editor> = listOf(openFile(descriptor.file))

  fun getEditors(file: VirtualFile): List<Editor> = editors[file].orEmpty()

  companion object {
    fun getInstance(project: Project): FileEditorManager = project.getService(FileEditorManager::class.java)
  }
}
