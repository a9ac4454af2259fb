/*
 * Pointers to the cells of an editor's notebook text, which follow the text's edits.
 */
package org.jetbrains.plugins.notebooks.editor

import com.intellij.openapi.editor.Editor
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointer

fun Editor.getAllIntervalPointers(): List<NotebookIntervalPointer> = NotebookCellLines.get(document).pointers

fun Editor.getIntervalPointer(index: Int): NotebookIntervalPointer? = getAllIntervalPointers().getOrNull(index)
