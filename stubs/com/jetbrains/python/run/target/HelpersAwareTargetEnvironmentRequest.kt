/*
 * Stand-in for the host IDE's Python run on a target: the request that also places the helpers,
 * made of the run's target request by the class plugin.xml registers.
 */
package com.jetbrains.python.run.target

import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetEnvironmentRequest
import com.intellij.openapi.extensions.PluginXml
import java.util.function.Function

interface HelpersAwareTargetEnvironmentRequest {
  val targetEnvironmentRequest: TargetEnvironmentRequest
  fun preparePyCharmHelpers(): Function<TargetEnvironment, String>
}

fun TargetEnvironmentRequest.helpersAware() =
  PluginXml.createTaking("Pythonid.helpersAwareTargetEnvironmentRequest", this).firstOrNull() as HelpersAwareTargetEnvironmentRequest?
