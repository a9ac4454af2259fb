/*
 * Fixes NotebookInsertCell to destination DOWN and cell type MARKDOWN with a null third argument;
 * all other behavior is inherited.
 */
package org.jetbrains.plugins.notebooks.core.impl.actions

import org.jetbrains.plugins.notebooks.jupyter.actions.ActionDestination
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines

internal class NotebookInsertMarkdownCellBelowAction private constructor() : NotebookInsertCell(
  ActionDestination.DOWN,
  NotebookCellLines.CellType.MARKDOWN,
  null,
)
