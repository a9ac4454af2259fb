/*
 * Stand-in for the host IDE platform's application: invokeLater runs on the Swing event thread
 * (modality states are plain tokens), read actions run directly.
 */
package com.intellij.openapi.application

import java.awt.GraphicsEnvironment
import javax.swing.SwingUtilities

class ModalityState private constructor(private val name: String) {
  override fun toString() = name

  companion object {
    @JvmField val NON_MODAL = ModalityState("NON_MODAL")
    private val ANY = ModalityState("ANY")
    fun any() = ANY
  }
}

class Application {
  val isHeadlessEnvironment: Boolean get() = GraphicsEnvironment.isHeadless()
  val isDispatchThread: Boolean get() = SwingUtilities.isEventDispatchThread()

  fun invokeLater(runnable: Runnable) = SwingUtilities.invokeLater(runnable)
  /**
   * Ignores the modality state, while the platform holds the runnable back while a more modal
   * dialog is showing.
   */
  fun invokeLater(runnable: Runnable, state: ModalityState) = SwingUtilities.invokeLater(runnable)
  fun <T> runReadAction(computable: () -> T): T = computable()

  fun assertIsDispatchThread() = check(isDispatchThread) { "Access is allowed from the event dispatch thread only" }
}

object ApplicationManager {
  private val application = Application()
  fun getApplication() = application
}

object ApplicationNamesInfo {
  val productName = "Example Host"
  fun getInstance() = this
}

object ReadAction {
  fun <E : Throwable> run(action: () -> Unit) = action()
}

fun invokeLater(runnable: () -> Unit) = SwingUtilities.invokeLater(runnable)
fun <T> runReadAction(computable: () -> T): T = computable()
