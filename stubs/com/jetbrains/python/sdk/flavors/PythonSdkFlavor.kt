/*
 * Stand-in for the host IDE's Python SDK flavor: the kind of an interpreter.
 */
package com.jetbrains.python.sdk.flavors

class PythonSdkFlavor {
  fun getLanguageLevelFromVersionString(version: String) = Regex("\\d+\\.\\d+").find(version)?.let { "Python ${it.value}" }
}
