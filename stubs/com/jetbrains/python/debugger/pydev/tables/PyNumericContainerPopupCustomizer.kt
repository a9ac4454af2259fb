/*
 * Stand-in for the host IDE platform's Python debugger extension point that shows a numeric
 * container's full value.
 */
package com.jetbrains.python.debugger.pydev.tables

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.python.debugger.PyDebugValue
import com.jetbrains.python.debugger.PyFrameAccessor

interface PyNumericContainerPopupCustomizer {
  fun showFullValuePopup(frameAccessor: PyFrameAccessor, debugValue: PyDebugValue)

  companion object {
    @JvmField val EP_NAME = ExtensionPointName.create<PyNumericContainerPopupCustomizer>("Pythonid.pyNumericContainerPopupCustomizer")
  }
}
