/* The Python dialect of notebook code. */
package org.jetbrains.plugins.notebooks.jupyter.python

import com.intellij.lang.Language
import com.jetbrains.python.PythonLanguage

object JupyterPyDialect : Language("JupyterPython", PythonLanguage.INSTANCE)
