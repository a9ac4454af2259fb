/*
 * Tests the single registered credentials-to-target converter. Web deployment credentials become a
 * WebDeploymentTargetEnvironmentConfiguration holding the server id. A plain
 * RemoteCredentialsHolder and an unrelated object both give null.
 */
package com.jetbrains.python.remote.target

import com.intellij.remote.RemoteConnectionCredentialsWrapper
import com.intellij.remote.RemoteCredentialsHolder
import com.intellij.remote.WebDeploymentCredentialsHolder
import com.jetbrains.plugins.remotesdk.target.webDeployment.WebDeploymentTargetEnvironmentConfiguration
import com.jetbrains.python.run.target.ConnectionCredentialsToTargetConfigurationConverter
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class SshCredentialsToTargetConfigurationConverterTest {
  private val converter = ConnectionCredentialsToTargetConfigurationConverter.EP_NAME.extensionList.single()

  @Test
  fun `web deployment credentials keep the server id`() {
    val target = converter.tryConvert(RemoteConnectionCredentialsWrapper(WebDeploymentCredentialsHolder("srv1")))
    // The cast throws if the converter returns another configuration type, which fails the test.
    assertEquals("srv1", (target as WebDeploymentTargetEnvironmentConfiguration).state.webServerConfigId)
  }

  @Test
  fun `legacy and other credentials give none`() {
    assertNull(converter.tryConvert(RemoteConnectionCredentialsWrapper(RemoteCredentialsHolder())))
    // A plain string wrapped as credentials is a kind the converter does not support.
    assertNull(converter.tryConvert(RemoteConnectionCredentialsWrapper("other")))
  }
}
