/* Stand-in for the host IDE platform's Python language. */
package com.jetbrains.python

import com.intellij.lang.Language

object PythonLanguage : Language("Python") {
  val INSTANCE get() = this
  fun getInstance() = this
}
