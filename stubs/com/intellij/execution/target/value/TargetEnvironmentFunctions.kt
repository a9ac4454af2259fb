/*
 * Stand-in for the host IDE platform: functions of a prepared target environment.
 */
package com.intellij.execution.target.value

import com.intellij.execution.target.TargetEnvironment
import java.util.function.Function

object TargetEnvironmentFunctions {
  fun <T> constant(value: T) = Function<TargetEnvironment, T> { value }
}
