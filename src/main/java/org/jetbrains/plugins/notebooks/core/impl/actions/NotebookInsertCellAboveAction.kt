/*
 * Fixes NotebookInsertCell to destination UP and cell type CODE with a null third argument;
 * everything else is inherited.
 */
package org.jetbrains.plugins.notebooks.core.impl.actions

import org.jetbrains.plugins.notebooks.jupyter.actions.ActionDestination
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines

internal class NotebookInsertCellAboveAction private constructor() : NotebookInsertCell(ActionDestination.UP, NotebookCellLines.CellType.CODE, null)
