/*
 * The WSL credentials of a remote interpreter's SDK data, and their distribution.
 */
package com.jetbrains.python.wsl

import com.intellij.execution.wsl.WSLDistribution
import com.intellij.wsl.remoteSdk.WSLCredentialsHolder
import com.jetbrains.python.Result
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData

fun getWslCredentials(data: PyRemoteSdkAdditionalData) = data.credentials as? WSLCredentialsHolder

fun PyRemoteSdkAdditionalData.getDistribution(): Result<WSLDistribution, String> =
  getWslCredentials(this)?.distribution?.let { Result.Success(it) } ?: Result.Failure(PythonWslBundle.message("wsl.no_distribution"))
