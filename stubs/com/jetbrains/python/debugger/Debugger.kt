/*
 * Stand-in for the host IDE platform's Python debugger: a value (its name and type name) and the
 * accessor of a paused frame, which evaluates expressions in it.
 */
package com.jetbrains.python.debugger

import com.intellij.openapi.project.Project

class PyDebugValue(val name: String, val type: String?)

interface PyFrameAccessor {
  val project: Project?
  fun evaluate(expression: String): String
}
