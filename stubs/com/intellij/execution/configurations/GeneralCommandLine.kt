/*
 * Stand-in for the host IDE platform's command line: a program and its parameters.
 */
package com.intellij.execution.configurations

class GeneralCommandLine(command: List<String>) {
  constructor(vararg command: String) : this(command.toList())

  var exePath: String = command.first()
  val parameters: MutableList<String> = command.drop(1).toMutableList()

  fun addParameter(parameter: String) = parameters.add(parameter)
}
