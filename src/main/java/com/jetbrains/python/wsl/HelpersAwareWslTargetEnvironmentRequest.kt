/*
 * Gives Python runs in a WSL target their helpers location: the host helpers root is mapped once
 * to its path inside the request's distribution and returned as a constant function, so every
 * target environment receives the same string.
 */
package com.jetbrains.python.wsl

import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.value.TargetEnvironmentFunctions
import com.intellij.execution.wsl.target.WslTargetEnvironmentRequest
import com.jetbrains.python.PythonHelpersLocator
import com.jetbrains.python.run.target.HelpersAwareTargetEnvironmentRequest
import java.util.function.Function

internal class HelpersAwareWslTargetEnvironmentRequest(override val targetEnvironmentRequest: WslTargetEnvironmentRequest) : HelpersAwareTargetEnvironmentRequest {

  override fun preparePyCharmHelpers(): Function<TargetEnvironment, String> {
    // Helpers are reached from WSL through the distribution's path mapping of the host helpers root.
    val hostHelpers = PythonHelpersLocator.getHelpersRoot().absolutePath
    // Either missing value throws IllegalStateException via error(), which aborts helper
    // preparation.
    val distribution = targetEnvironmentRequest.configuration.distribution ?: error("Distribution is `null`")
    val targetHelpers = distribution.getWslPath(hostHelpers) ?: error("WSL path for helpers is `null`")
    return TargetEnvironmentFunctions.constant(targetHelpers)
  }
}
