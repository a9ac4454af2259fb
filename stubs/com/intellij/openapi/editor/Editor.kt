/*
 * Stand-in for the host IDE platform's text editing: a Document with change listeners, and an
 * Editor over it with a caret that follows edits.
 */
package com.intellij.openapi.editor

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.CopyOnWriteArrayList

class DocumentEvent(val document: Document, val offset: Int, val oldLength: Int, val newLength: Int)

fun interface DocumentListener {
  fun documentChanged(event: DocumentEvent)
}

class Document(text: String) : UserDataHolderBase() {
  var text: String = text
    private set
  val textLength: Int get() = text.length
  private val listeners = CopyOnWriteArrayList<DocumentListener>()

  fun addDocumentListener(listener: DocumentListener) = listeners.add(listener)
  fun setText(newText: String) = replaceString(0, text.length, newText)
  fun insertString(offset: Int, s: String) = replaceString(offset, offset, s)

  /**
   * There is no write-action check and no before-change event here, while the platform's Document
   * asserts write access and tells listeners both before and after each change.
   */
  fun replaceString(start: Int, end: Int, s: String) {
    text = text.substring(0, start) + s + text.substring(end)
    val event = DocumentEvent(this, start, end - start, s.length)
    listeners.forEach { it.documentChanged(event) }
  }
}

class CaretModel(private val document: Document) {
  var offset: Int = 0
    private set

  init {
    document.addDocumentListener { e ->
      if (offset > e.offset) offset = maxOf(e.offset, offset + e.newLength - e.oldLength)
    }
  }

  fun moveToOffset(newOffset: Int) {
    offset = newOffset.coerceIn(0, document.textLength)
  }
}

class Editor(val document: Document, val project: Project?, val virtualFile: VirtualFile?) : UserDataHolderBase() {
  val caretModel = CaretModel(document)
}
