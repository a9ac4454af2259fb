/*
 * Converts stored connection credentials into a target environment configuration. Web deployment
 * credentials become a WebDeploymentTargetEnvironmentConfiguration pointing at the same server
 * configuration by id. Legacy RemoteCredentialsHolder credentials log an error and yield null, and
 * any other credentials type yields null too.
 */
package com.jetbrains.python.remote.target

import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.openapi.diagnostic.Logger
import com.intellij.remote.RemoteConnectionCredentialsWrapper
import com.intellij.remote.RemoteCredentialsHolder
import com.intellij.remote.WebDeploymentCredentialsHolder
import com.jetbrains.plugins.remotesdk.target.webDeployment.WebDeploymentTargetEnvironmentConfiguration
import com.jetbrains.python.run.target.ConnectionCredentialsToTargetConfigurationConverter
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class SshCredentialsToTargetConfigurationConverter : ConnectionCredentialsToTargetConfigurationConverter {
  override fun tryConvert(connectionCredentials: RemoteConnectionCredentialsWrapper): TargetEnvironmentConfiguration? {
    val credentials = connectionCredentials.credentials
    return when {
      credentials is RemoteCredentialsHolder -> {
        Logger.getInstance(SshCredentialsToTargetConfigurationConverter::class.java).error(
          "Converting legacy `RemoteCredentialsHolder` with `SshCredentialsType` to target configuration is not supported",
        )
        null
      }
      credentials is WebDeploymentCredentialsHolder -> {
        // Only webServerConfigId is copied; the new configuration receives it through loadState,
        // so every other state field keeps its MyState default.
        val state = WebDeploymentTargetEnvironmentConfiguration.MyState().apply {
          webServerConfigId = credentials.webServerConfigId
        }
        WebDeploymentTargetEnvironmentConfiguration().apply { loadState(state) }
      }
      else -> null
    }
  }
}
