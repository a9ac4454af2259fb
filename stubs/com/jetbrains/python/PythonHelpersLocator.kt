/*
 * Stand-in for the host IDE's Python helpers locator: the helper scripts are in stubs/helpers,
 * or in the folder the setting python.helpers names.
 */
package com.jetbrains.python

import java.io.File

object PythonHelpersLocator {
  fun getHelpersRoot(): File = File(System.getProperty("python.helpers", "stubs/helpers")).absoluteFile
}
