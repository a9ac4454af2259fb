/* Stand-in for the host IDE platform's progress: no indicator, nothing cancelled. */
package com.intellij.openapi.progress

object ProgressManager {
  fun getInstance() = this
  val progressIndicator = null
  fun checkCanceled() {}
}
