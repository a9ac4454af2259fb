/*
 * Test helper: Debian's jupyter-server on a free 127.0.0.1 port with a random token and a
 * temporary root, its URL set as jupyter.server.url; close stops it with its kernels.
 */
package org.jetbrains.plugins.notebooks.jupyter

import java.net.ServerSocket
import java.net.URI
import java.nio.file.Files
import java.util.UUID

class JupyterTestServer : AutoCloseable {
  val root = Files.createTempDirectory("nb").toFile()
  val token = UUID.randomUUID().toString()
  val port = ServerSocket(0).use { it.localPort }
  val url = "http://127.0.0.1:$port/?token=$token"
  private val process = ProcessBuilder("/usr/bin/jupyter-server", "--no-browser", "--allow-root", "--ip=127.0.0.1",
                                       "--port=$port", "--ServerApp.token=$token", "--ServerApp.root_dir=$root")
    .redirectErrorStream(true).redirectOutput(root.resolve("server.log")).start()

  init {
    System.setProperty("jupyter.server.url", url)
    val deadline = System.currentTimeMillis() + 60_000
    while (runCatching { URI("http://127.0.0.1:$port/api").toURL().openStream().close() }.isFailure) {
      check(process.isAlive && System.currentTimeMillis() < deadline) { root.resolve("server.log").readText() }
      Thread.sleep(200)
    }
  }

  override fun close() {
    process.destroy()
    if (!process.waitFor(20, java.util.concurrent.TimeUnit.SECONDS)) process.descendants().forEach { it.destroyForcibly() }.also { process.destroyForcibly() }
    root.deleteRecursively()
  }
}
