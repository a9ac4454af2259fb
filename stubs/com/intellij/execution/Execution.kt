/*
 * Stand-in for the host IDE platform: the failure of starting or running a process.
 */
package com.intellij.execution

open class ExecutionException(message: String?, cause: Throwable? = null) : Exception(message, cause)
