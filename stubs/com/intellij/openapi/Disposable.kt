/*
 * Stand-in for the host IDE platform: something with a lifetime, ended through Disposer.
 */
package com.intellij.openapi

fun interface Disposable {
  fun dispose()
}
