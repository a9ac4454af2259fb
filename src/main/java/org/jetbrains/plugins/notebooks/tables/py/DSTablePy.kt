/*
 * The Python values a table can show, and the executor that runs a table's commands in the
 * debugger through the paused frame's accessor, giving each command's value.
 */
package org.jetbrains.plugins.notebooks.tables.py

import com.jetbrains.python.debugger.PyFrameAccessor

enum class DSTableDataType { DATA_FRAME, SERIES, NUMPY_ARRAY }

class DSFrameAccessorCommandExecutor(private val frameAccessor: PyFrameAccessor) {
  fun execute(command: String): String = frameAccessor.evaluate(command)
}
