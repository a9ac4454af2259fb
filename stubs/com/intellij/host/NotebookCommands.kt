/*
 * Example host commands for notebooks: open a file, move the caret to a cell, type, press Enter
 * (printing the indent), run an action on the editor, print the cells.
 */
package com.intellij.host

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.codeStyle.lineIndent.LineIndentProvider
import com.jetbrains.python.PythonLanguage
import org.jetbrains.plugins.notebooks.core.impl.file.notebook
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines

lateinit var editor: Editor

fun typeAtCaret(text: String) = editor.caretModel.run {
  editor.document.insertString(offset, text)
  moveToOffset(offset + text.length)
}

fun registerNotebookCommands() {
  ExampleHost.command("open", "open PATH: opens a file (e.g. a notebook) in an editor") {
    editor = FileEditorManager.getInstance(ExampleHost.project).openFile(LocalFileSystem.getInstance().findFileByPath(it[0])!!)
  }
  ExampleHost.command("caret", "caret CELL COLUMN: caret to COLUMN of cell CELL's source") {
    editor.caretModel.moveToOffset(NotebookCellLines.get(editor.document).intervals[it[0].toInt()].source.first + it[1].toInt())
  }
  ExampleHost.command("type", "type TEXT: types at the caret") { typeAtCaret(it.joinToString(" ")) }
  ExampleHost.command("enter", "enter: presses Enter in Python code, prints the indent") {
    typeAtCaret("\n")
    // Unlike the IDE's Enter, which runs through its enter handler delegates, this inserts a bare
    // newline and then the indent from the first Python-suitable LineIndentProvider that returns
    // one; a null indent inserts nothing.
    val indent = LineIndentProvider.EP_NAME.extensionList.filter { it.isSuitableFor(PythonLanguage) }
      .firstNotNullOfOrNull { it.getLineIndent(ExampleHost.project, editor, PythonLanguage, editor.caretModel.offset) }
    println("Indent: ${indent?.let { "'$it'" }}")
    typeAtCaret(indent ?: "")
  }
  ExampleHost.command("action", "action ID: runs an action on the editor") {
    ActionManager.getInstance().getAction(it[0])!!.actionPerformed(AnActionEvent(ExampleHost.project) { if (CommonDataKeys.EDITOR.`is`(it)) editor else null })
  }
  ExampleHost.command("cells", "cells: prints the notebook's cells") {
    editor.virtualFile!!.notebook.cells.forEachIndexed { i, it ->
      println("[$i] ${it.type} count=${it.executionCount}: ${it.source.replace("\n", "\\n")} ${it.outputs?.joinToString().orEmpty()}")
    }
  }
}
