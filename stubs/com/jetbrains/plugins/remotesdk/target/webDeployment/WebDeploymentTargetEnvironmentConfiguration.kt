/*
 * Stand-in for the host IDE platform's web deployment run target: a configuration whose state
 * names a deployment server by id.
 */
package com.jetbrains.plugins.remotesdk.target.webDeployment

import com.intellij.execution.target.TargetEnvironmentConfiguration

class WebDeploymentTargetEnvironmentConfiguration : TargetEnvironmentConfiguration() {
  class MyState {
    var webServerConfigId: String? = null
  }

  var state = MyState()
    private set

  fun loadState(state: MyState) {
    this.state = state
  }

  override fun toString() = "WebDeploymentTargetEnvironmentConfiguration(webServerConfigId=${state.webServerConfigId})"
}
