/*
 * Fixes NotebookInsertCell to destination UP and cell type MARKDOWN with a null third argument;
 * all other behavior is inherited.
 */
package org.jetbrains.plugins.notebooks.core.impl.actions

import org.jetbrains.plugins.notebooks.jupyter.actions.ActionDestination
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines

internal class NotebookInsertMarkdownCellAboveAction private constructor() : NotebookInsertCell(
  ActionDestination.UP,
  NotebookCellLines.CellType.MARKDOWN,
  null,
)
