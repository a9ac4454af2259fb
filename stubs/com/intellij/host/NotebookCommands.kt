/*
 * Example host commands for notebooks: opens a file in an editor (a notebook shows its cells),
 * moves the caret to a cell, types, and prints the cells.
 */
package com.intellij.host

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.vfs.LocalFileSystem
import org.jetbrains.plugins.notebooks.core.impl.file.notebook
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines

/** The editor the commands work in: the one `open` opened last. */
lateinit var editor: Editor

fun typeAtCaret(text: String) {
  val offset = editor.caretModel.offset
  editor.document.insertString(offset, text)
  editor.caretModel.moveToOffset(offset + text.length)
}

fun registerNotebookCommands() {
  ExampleHost.command("open", "open PATH: opens a file (a notebook: .ipynb) in an editor") { args ->
    val file = LocalFileSystem.getInstance().findFileByPath(args[0]) ?: error("No file ${args[0]}")
    editor = FileEditorManager.getInstance(ExampleHost.project).openFile(file)
  }
  ExampleHost.command("caret", "caret CELL [COLUMN]: puts the caret in cell CELL at COLUMN of its source (default: its end)") { args ->
    val lines = NotebookCellLines.get(editor.document)
    val range = lines.sourceRange(lines.intervals[args[0].toInt()])
    editor.caretModel.moveToOffset(args.getOrNull(1)?.let { range.first + it.toInt() } ?: (range.last + 1))
  }
  ExampleHost.command("type", "type TEXT: types TEXT at the caret") { typeAtCaret(it.joinToString(" ")) }
  ExampleHost.command("cells", "cells: prints the open notebook's cells (> marks the caret's)") {
    val caretCell = NotebookCellLines.get(editor.document).intervalAt(editor.caretModel.offset).ordinal
    editor.virtualFile!!.notebook.cells.forEachIndexed { i, cell ->
      println("${if (i == caretCell) ">" else " "}[$i] ${cell.type} count=${cell.executionCount}: ${cell.source.replace("\n", "\\n")}")
      cell.outputs?.forEach { println("      $it") }
    }
  }
}
