/*
 * The SDK data of a remote Python interpreter, with its flavor.
 */
package com.jetbrains.python.remote

import com.jetbrains.python.sdk.flavors.PythonSdkFlavor

class PyRemoteSdkAdditionalData(interpreterPath: String, credentials: Any?) : PyRemoteSdkAdditionalDataBase(interpreterPath, credentials) {
  var flavor: PythonSdkFlavor? = PythonSdkFlavor()
}
