/*
 * The SDK data of a remote Python interpreter.
 */
package com.jetbrains.python.remote

class PyRemoteSdkAdditionalData(interpreterPath: String, credentials: Any?) : PyRemoteSdkAdditionalDataBase(interpreterPath, credentials)
