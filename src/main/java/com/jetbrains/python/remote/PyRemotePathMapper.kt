/*
 * Maps local paths (e.g. of the helper scripts) to where they are on the remote host, by the
 * longest local folder mapped; paths outside every mapping stay as they are.
 */
package com.jetbrains.python.remote

class PyRemotePathMapper(private val mappings: Map<String, String> = emptyMap()) {
  fun convertToRemote(path: String): String =
    mappings.keys.filter { path == it || path.startsWith("$it/") }.maxByOrNull { it.length }
      ?.let { mappings.getValue(it) + path.removePrefix(it) } ?: path
}
