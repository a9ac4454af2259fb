/*
 * The remote console process creator for SSH interpreters, registered with the host.
 */
package com.jetbrains.python.remote.console

import com.intellij.remote.RemoteCredentialsHolder

class PythonConsoleSshProcessCreator : PythonConsoleSshProcessCreatorBase<RemoteCredentialsHolder>()
