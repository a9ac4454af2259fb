/*
 * The in-memory file a table editor opens, named after the expression it shows, with the table's
 * id, data type and the executor that runs its commands.
 */
package org.jetbrains.plugins.notebooks.tables.editor

import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.tables.DataId
import org.jetbrains.plugins.notebooks.tables.py.DSFrameAccessorCommandExecutor
import org.jetbrains.plugins.notebooks.tables.py.DSTableDataType

class DSTableVirtualFile(val dataId: DataId, val expression: String, val type: DSTableDataType, val commandExecutor: DSFrameAccessorCommandExecutor) :
  VirtualFile(expression)
