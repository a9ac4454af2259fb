/*
 * Stand-in for the host IDE's Python SDK flavor: the kind of an interpreter.
 */
package com.jetbrains.python.sdk.flavors

class PythonSdkFlavor {
  /** "Python 3.11" for "Python 3.11.2"; null for a string with no version. */
  fun getLanguageLevelFromVersionString(version: String) = Regex("\\d+\\.\\d+").find(version)?.let { "Python ${it.value}" }
}
