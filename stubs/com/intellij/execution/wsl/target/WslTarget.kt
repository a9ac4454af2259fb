/*
 * Stand-in for the host IDE platform's WSL run target, naming a distribution.
 */
package com.intellij.execution.wsl.target

import com.intellij.execution.target.TargetEnvironmentRequest
import com.intellij.execution.wsl.WSLDistribution

class WslTargetEnvironmentConfiguration(val distribution: WSLDistribution?)

class WslTargetEnvironmentRequest(val configuration: WslTargetEnvironmentConfiguration) : TargetEnvironmentRequest
