/*
 * Stand-in for the host IDE platform's Python language.
 */
package com.jetbrains.python

import com.intellij.lang.Language

class PythonLanguage private constructor() : Language("Python") {
  companion object {
    @JvmField val INSTANCE = PythonLanguage()
    @JvmStatic fun getInstance() = INSTANCE
  }
}
