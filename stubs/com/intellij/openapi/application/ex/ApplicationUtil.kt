/* Stand-in for the host IDE platform's ApplicationUtil. */
package com.intellij.openapi.application.ex

object ApplicationUtil {
  fun <T> runWithCheckCanceled(callable: () -> T, indicator: Any?) = callable()
}
