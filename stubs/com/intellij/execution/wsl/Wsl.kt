/*
 * Stand-in for the host IDE platform's WSL: distributions from the setting wsl.distributions
 * (Name=/folder,...), each a folder of this machine standing for its root; commands run here.
 */
package com.intellij.execution.wsl

import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor

data class WSLDistribution(val name: String, private val root: File) {
  val presentableName get() = name

  fun getWslPath(windowsPath: String) = File(windowsPath).relativeTo(root).path.takeUnless { it.startsWith("..") }?.let { "/$it" }
  fun getWindowsPath(wslPath: String) = File(root, wslPath).path

  fun runCommand(program: String, vararg args: String) =
    ProcessBuilder(getWindowsPath(program), *args).redirectErrorStream(true).start().inputStream.reader().readText()

  override fun toString() = name
}

object WslDistributionManager {
  fun getInstance() = this
  var cachedInstalledDistributions: List<WSLDistribution>? = null

  val installedDistributionsFuture: CompletableFuture<List<WSLDistribution>>
    get() = object : CompletableFuture<List<WSLDistribution>>() { override fun defaultExecutor() = Executor(Runnable::run) }.apply {
      complete(System.getProperty("wsl.distributions", "").split(',').filter { '=' in it }
        .map { WSLDistribution(it.substringBefore('='), File(it.substringAfter('='))) }.also { cachedInstalledDistributions = it })
    }
}
