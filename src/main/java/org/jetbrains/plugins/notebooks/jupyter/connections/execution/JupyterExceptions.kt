/*
 * Failures of running code on a kernel.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import java.io.IOException

/** The session's kernel is gone (shut down or deleted), so it runs nothing more */
class JupyterKernelTerminatedException(message: String) : IOException(message)

/** A run stopped before it reached a kernel, with a message for the user */
class JupyterInterruptedException(message: String) : RuntimeException(message)

/** The kernel's WebSocket did not take a message */
class JupyterWebSocketClientClosedException(message: String?) : IOException(message)
