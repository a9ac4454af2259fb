/*
 * Stand-in for the host IDE platform's stored connection credentials.
 */
package com.intellij.remote

class RemoteConnectionCredentialsWrapper(val credentials: Any?)

open class RemoteCredentialsHolder(var host: String = "", var port: Int = 22, var userName: String? = null, var password: String? = null)

class WebDeploymentCredentialsHolder(var webServerConfigId: String? = null)
