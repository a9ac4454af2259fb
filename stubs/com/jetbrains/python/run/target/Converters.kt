/*
 * Stand-in for the host IDE's Python run targets: the extension that turns stored credentials into
 * a target configuration.
 */
package com.jetbrains.python.run.target

import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.remote.RemoteConnectionCredentialsWrapper

interface ConnectionCredentialsToTargetConfigurationConverter {
  fun tryConvert(connectionCredentials: RemoteConnectionCredentialsWrapper): TargetEnvironmentConfiguration?

  companion object {
    @JvmField val EP_NAME = ExtensionPointName<ConnectionCredentialsToTargetConfigurationConverter>("Pythonid.connectionCredentialsToTargetConfigurationConverter")
  }
}
