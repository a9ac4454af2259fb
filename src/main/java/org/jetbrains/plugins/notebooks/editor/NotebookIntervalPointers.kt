/* Pointers to an editor's notebook cells; they follow edits. */
package org.jetbrains.plugins.notebooks.editor

import com.intellij.openapi.editor.Editor
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines

fun Editor.getAllIntervalPointers() = NotebookCellLines.get(document).pointers

fun Editor.getIntervalPointer(index: Int) = getAllIntervalPointers().getOrNull(index)
