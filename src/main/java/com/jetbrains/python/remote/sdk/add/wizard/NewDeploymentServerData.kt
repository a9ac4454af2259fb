/*
 * The SSH server the user entered for a new deployment server, and the check that it accepts the
 * login.
 */
package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.openapi.project.Project
import com.intellij.remote.RemoteCredentialsHolder
import com.intellij.ssh.SshException
import com.intellij.ssh.connectionBuilder

class NewDeploymentServerData(val newSshUiData: RemoteCredentialsHolder) {
  fun checkCanAuthenticate(project: Project?, allowDialogs: Boolean) =
    try {
      newSshUiData.connectionBuilder(project).connect()
      true
    }
    catch (e: SshException) {
      if (e.authFailed) false else throw e
    }
}
