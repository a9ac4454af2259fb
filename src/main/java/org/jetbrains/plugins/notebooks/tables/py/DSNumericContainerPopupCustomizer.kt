/*
 * Opens a table editor for a debugger value when its full-value popup is requested. The debugger
 * type name picks a DSTableDataType, and the value is wrapped in a DSTableVirtualFile whose
 * commands run through the frame accessor.
 */
package org.jetbrains.plugins.notebooks.tables.py

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.jetbrains.python.debugger.PyDebugValue
import com.jetbrains.python.debugger.PyFrameAccessor
import com.jetbrains.python.debugger.pydev.tables.PyNumericContainerPopupCustomizer
import org.jetbrains.plugins.notebooks.tables.DSTableBundle
import org.jetbrains.plugins.notebooks.tables.DSTableDataException
import org.jetbrains.plugins.notebooks.tables.editor.DSTableVirtualFile

class DSNumericContainerPopupCustomizer : PyNumericContainerPopupCustomizer {

  override fun showFullValuePopup(frameAccessor: PyFrameAccessor, debugValue: PyDebugValue) {
    val commandExecutor = DSFrameAccessorCommandExecutor(frameAccessor)
    // Only DataFrame, Series and ndarray are mapped. Any other type gives null and reaches the
    // elvis, which throws with the type name.
    when (debugValue.type) {
      "DataFrame" -> DSTableDataType.DATA_FRAME
      "Series" -> DSTableDataType.SERIES
      "ndarray" -> DSTableDataType.NUMPY_ARRAY
      else -> null
    }?.let {
      // Because let is inline, this return leaves showFullValuePopup itself, so a missing project
      // opens nothing and skips the exception.
      val project = frameAccessor.project ?: return
      val value = debugValue.name
      // The variable name serves as both the data id and the expression shown.
      val virtualFile = DSTableVirtualFile(value, value, it, commandExecutor)
      FileEditorManager.getInstance(project).openEditor(OpenFileDescriptor(project, virtualFile), true)
    } ?: throw DSTableDataException(DSTableBundle.message("ds.table.type.is.not.supported", debugValue.type.toString()))
  }
}
