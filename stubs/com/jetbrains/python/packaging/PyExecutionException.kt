/*
 * Stand-in for the host IDE's Python packaging: a Python command that failed.
 */
package com.jetbrains.python.packaging

import com.intellij.execution.ExecutionException

class PyExecutionException(message: String, command: String, args: List<String>) : ExecutionException("$message: $command $args")
