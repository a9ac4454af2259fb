/*
 * Stand-in for the host IDE platform's logger, over java.util.logging.
 */
package com.intellij.openapi.diagnostic

import java.util.logging.Level

class Logger private constructor(private val log: java.util.logging.Logger) {
  val isDebugEnabled: Boolean get() = log.isLoggable(Level.FINE)

  fun debug(message: String) = log.fine(message)
  fun info(message: String, t: Throwable? = null) = log.log(Level.INFO, message, t)
  fun warn(message: String, t: Throwable? = null) = log.log(Level.WARNING, message, t)
  fun warn(t: Throwable) = log.log(Level.WARNING, t.message, t)
  fun error(message: String, t: Throwable? = null) = log.log(Level.SEVERE, message, t)

  companion object {
    fun getInstance(category: String) = Logger(java.util.logging.Logger.getLogger(category))
    // The category is the plain class name here, where the IntelliJ platform prefixes it with #.
    fun getInstance(cls: Class<*>) = getInstance(cls.name)
  }
}

inline fun <reified T> logger(): Logger = Logger.getInstance(T::class.java)
