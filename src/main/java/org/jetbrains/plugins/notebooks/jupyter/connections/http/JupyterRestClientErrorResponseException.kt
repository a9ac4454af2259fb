/* A Jupyter server's REST error response. */
package org.jetbrains.plugins.notebooks.jupyter.connections.http

class JupyterRestClientErrorResponseException(message: String) : java.io.IOException(message)
