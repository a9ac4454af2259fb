/* Test helper: jupyter-server on a free port with a token and a temporary root, as jupyter.server.url. */
package org.jetbrains.plugins.notebooks.jupyter

import java.net.ServerSocket
import java.net.URL
import java.nio.file.Files

class JupyterTestServer : AutoCloseable {
  val root = Files.createTempDirectory("nb").toFile()
  /**
   * Binding port 0 makes the OS pick a free port; the socket is closed again before jupyter-server
   * binds that port.
   */
  private val port = ServerSocket(0).use { it.localPort }
  /**
   * The token is System.nanoTime(); the server's token option takes it back as the text after the
   * URL's first '='.
   */
  val url = "http://127.0.0.1:$port/?token=${System.nanoTime()}"
  private val process = ProcessBuilder("/usr/bin/jupyter-server", "--allow-root", "--ip=127.0.0.1", "--port=$port",
                                       "--ServerApp.token=${url.substringAfter('=')}", "--ServerApp.root_dir=$root")
    .redirectErrorStream(true).redirectOutput(root.resolve("log")).start()

  init {
    System.setProperty("jupyter.server.url", url)
    var tries = 300
    // Polls the api endpoint every 200 ms until it answers; after 300 failed retries, about a
    // minute, check throws IllegalStateException.
    while (runCatching { URL("${url.substringBefore('?')}api").readText() }.isFailure) check(tries-- > 0).also { Thread.sleep(200) }
  }

  override fun close() {
    process.destroy()
    process.waitFor(30, java.util.concurrent.TimeUnit.SECONDS)
    root.deleteRecursively()
  }
}
