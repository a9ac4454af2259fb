/*
 * What a remote interpreter's SDK keeps: the interpreter's path on the remote side and the
 * credentials that reach that side (SSH or WSL).
 */
package com.jetbrains.python.remote

import com.intellij.openapi.project.Project
import com.intellij.remote.RemoteCredentialsHolder

open class PyRemoteSdkAdditionalDataBase(var interpreterPath: String, var credentials: Any?) {
  fun getRemoteSdkCredentials(project: Project?, allowSynchronousInteraction: Boolean) = credentials as RemoteCredentialsHolder
}
