/*
 * Learns a remote interpreter's version, running it where its credentials say (WSL: in their
 * distribution).
 */
package com.jetbrains.python.remote

import com.intellij.execution.ExecutionException
import com.intellij.openapi.project.Project
import com.jetbrains.python.Result
import com.jetbrains.python.packaging.PyExecutionException
import com.jetbrains.python.wsl.getDistribution

object PyRemoteInterpreterUtil {
  /**
   * Runs the interpreter with --version inside the WSL distribution named by its credentials, and
   * returns the first "Python <token>" match. For example, output "Python 3.10.12" yields "Python
   * 3.10.12".
   */
  fun getInterpreterVersion(project: Project?, data: PyRemoteSdkAdditionalData, nullForUnparsableVersion: Boolean): String? {
    // Without a distribution, the Failure's text is thrown as ExecutionException before any
    // command runs.
    val distribution = when (val result = data.getDistribution()) {
      is Result.Success -> result.result
      is Result.Failure -> throw ExecutionException(result.error)
    }
    val output = distribution.runCommand(data.interpreterPath, "--version").trim()
    // Output with no such match yields null when the caller asked for that or the output is blank.
    // Otherwise it throws PyExecutionException carrying the output.
    return Regex("Python \\S+").find(output)?.value
      ?: if (nullForUnparsableVersion || output.isEmpty()) null else throw PyExecutionException(output, data.interpreterPath, listOf("--version"))
  }
}
