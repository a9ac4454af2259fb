/*
 * Runs Jupyter notebook cells on a kernel session and routes the kernel's replies back into the
 * notebook model and editors. Each notebook file gets its own task queue and single-thread
 * executor, so cells of one notebook run one at a time, in the order they were queued. While
 * running, IOPUB callbacks merge output messages into the cell on the dispatch thread, and a SHELL
 * callback applies the execute reply. The reply, and later notifyAsyncOutputLoaded, both consult
 * MessageTracker, and listeners hear "finished" only when it says every async output is in. A
 * kernel that dies during a run is restarted once and the code is re-sent.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ApplicationNamesInfo
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.runBlocking
import org.jetbrains.plugins.notebooks.core.impl.file.assertBackedNotebook
import org.jetbrains.plugins.notebooks.core.impl.file.notebook
import org.jetbrains.plugins.notebooks.core.impl.file.takeIfBackedNotebook
import org.jetbrains.plugins.notebooks.editor.getAllIntervalPointers
import org.jetbrains.plugins.notebooks.editor.getIntervalPointer
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.JupyterInlayProgressStatusManager
import org.jetbrains.plugins.notebooks.jupyter.actions.isUnderDebugger
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterCellExecutionCallbackFactory
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterExecutionCallback
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterExecutionCallbackAdapter
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterClearOutputMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessageChannel
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterStatusMessage
import org.jetbrains.plugins.notebooks.jupyter.editor.cellIndex
import org.jetbrains.plugins.notebooks.jupyter.getAllEditorsByJupyterVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterOutputs
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterOutputsBase
import org.jetbrains.plugins.notebooks.jupyter.nbformat.getIntrospectionInfo
import org.jetbrains.plugins.notebooks.jupyter.notifyOutputChange
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell
import org.jetbrains.plugins.notebooks.jupyter.tables.newapi.getSession
import org.jetbrains.plugins.notebooks.jupyter.variables.common.JupyterVarsToolWindowManager
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines
import java.io.IOException
import java.lang.invoke.MethodHandles
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class JupyterCellExecutionManager internal constructor(val project: Project) : Disposable {
  /**
   * Tracks asynchronous outputs of executed code blocks, so that "execution finished" listeners
   * are notified only after all of them are loaded.
   * See details in [MessageTracker]
   */
  private val messageTracker = MessageTracker()

  /**
   * Links a psiCell to the messageId generated for its execution.
   */
  private val psiCellToMessageId: MutableMap<JupyterPsiCell, String> = ConcurrentHashMap()

  /**
   * Copy-on-write list; listeners are added in init and by callers, and are read in order
   * each time an execution starts or finishes.
   */
  private val cellExecutionListeners = CopyOnWriteArrayList<JupyterCellExecutionListener>()

  /**
   * One queue/executor pair per notebook file, created lazily on first execution and never
   * replaced afterwards.
   */
  private val tasksToExecute = ConcurrentHashMap<VirtualFile, TasksExecutorPair>()

  /**
   * Guards enqueueing together with submitting, and clearing the queue after an error, so a clear
   * cannot interleave with an add and its matching submit.
   */
  private val tasksLock = Any()

  /**
   * Indices of cells whose clear_output arrived with wait set; the clear is postponed until the
   * next output for that index arrives. It is touched only inside runnables posted to the dispatch
   * thread.
   */
  private val cellsToClear: MutableSet<Int> = mutableSetOf()

  init {
    // Listener registered for the whole life of the manager, so the variables tool window hears
    // about every start and finish.
    addCellExecutionListener(JupyterVarsToolWindowManager.getInstance(project))
  }

  /**
   * Entry point for running a whole cell: it uses the cell text, keeps its output, and clears the
   * old output before running.
   */
  fun execute(psiCell: JupyterPsiCell, onError: (Exception) -> Unit = {}) {
    executeCode(
      code = psiCell.source.text,
      psiCell = psiCell,
      ignoreOutput = false,
      cleanOutput = true,
      onError = onError,
      silent = false,
    )
    // Called right after queueing, on the caller's thread, so the progress inlay shows before the
    // queued task has actually run.
    onExecutionStarted(psiCell)
  }

  fun executeCode(
    code: String?,
    psiCell: JupyterPsiCell,
    ignoreOutput: Boolean = false,
    cleanOutput: Boolean = true,
    onError: (Exception) -> Unit = {},
    callback: JupyterExecutionCallback? = null,
    silent: Boolean,
    virtualFileForSession: VirtualFile = psiCell.getJupyterVirtualFileOrThrow(),
  ) {
    // Fails fast when the session file is not a backed notebook, before anything is queued.
    virtualFileForSession.assertBackedNotebook()
    val source = code ?: psiCell.source.text
    val virtualFile = psiCell.getJupyterVirtualFileOrThrow()
    synchronized(tasksLock) {
      // The lock makes lookup-or-create atomic with the add and submit below, so every added task
      // is matched by exactly one submitted runnable.
      val (tasks, executor) = tasksToExecute.computeIfAbsent(virtualFile) {
        TasksExecutorPair(ConcurrentLinkedQueue(), Executors.newSingleThreadExecutor())
      }
      tasks.add(ExecutionTask(virtualFile, source, psiCell, ignoreOutput, cleanOutput, onError, callback, silent))
      executor.submit {
        // The queue may have been emptied by an earlier failure; leftover runnables then find
        // nothing and return.
        if (tasks.isEmpty()) return@submit
        // Each runnable pops the head instead of its own task, which keeps strict FIFO order:
        // after adding cells A then B, the first runnable runs A and the second runs B.
        val task = tasks.remove()
        executeCode(
          virtualFile = task.virtualFile,
          source = task.source,
          psiCell = task.psiCell,
          ignoreOutput = task.ignoreOutput,
          cleanOutput = task.cleanOutput,
          onError = task.onError,
          callback = task.callback,
          silent = task.silent,
          virtualFileForSession = virtualFileForSession,
        )
      }
    }
  }

  /**
   * Turns a cell that has no backed notebook file into a JupyterInterruptedException carrying a
   * user-facing message.
   */
  private fun JupyterPsiCell.getJupyterVirtualFileOrThrow(): VirtualFile =
    getJupyterVirtualFile() ?: throw JupyterInterruptedException(JupyterBundle.message("jupyter.cell.doesnt.belong.warning"))

  private data class TasksExecutorPair(
    val tasks: ConcurrentLinkedQueue<ExecutionTask>,
    val executor: ExecutorService
  ) {
    fun clearTasks() = tasks.clear()
  }

  private data class ExecutionTask(
    val virtualFile: VirtualFile,
    val source: String,
    val psiCell: JupyterPsiCell,
    val ignoreOutput: Boolean,
    val cleanOutput: Boolean,
    val onError: (Exception) -> Unit,
    val callback: JupyterExecutionCallback?,
    val silent: Boolean,
  )

  /**
   * Runs on the notebook's executor thread. Any exception, including one from the retry, ends up
   * in the outer catch.
   */
  private fun executeCode(
    virtualFile: VirtualFile,
    source: String,
    psiCell: JupyterPsiCell,
    ignoreOutput: Boolean,
    cleanOutput: Boolean,
    onError: (Exception) -> Unit,
    callback: JupyterExecutionCallback?,
    silent: Boolean,
    virtualFileForSession: VirtualFile,
  ) {
    try {
      val jupyterRuntimeService = JupyterRuntimeService.getInstance(project)
      ReadAction.run<RuntimeException> {
        // Old output is cleared under a read action before the code is sent, so replies from this
        // run never mix with the previous output.
        if (cleanOutput) clearOutput(psiCell.project, virtualFile, psiCell.cellIndex)
      }

      try {
        executeViaSession(jupyterRuntimeService.getOrCreateSession(virtualFileForSession),
                          source, ignoreOutput, psiCell, callback, silent)
      }
      catch (err: JupyterKernelTerminatedException) {
        // Blocks the executor thread until the kernel restarts; later tasks for this notebook wait
        // behind it.
        runBlocking {
          jupyterRuntimeService.restartKernel(virtualFile)
        }
        // A fresh session is fetched because the one passed to the first attempt belongs to the
        // dead kernel.
        val recreatedSession = jupyterRuntimeService.getOrCreateSession(virtualFileForSession)
        Notification("Jupyter",
                     JupyterBundle.message("notification.title.server.restarted"),
                     JupyterBundle.message("notification.content.server.restarted",
                                           recreatedSession.jupyterServer.connectionParameters.uri,
                                           ApplicationNamesInfo.getInstance().productName),
                     NotificationType.WARNING).notify(project)
        // Retried only once; if it throws again, the outer catch handles it.
        executeViaSession(recreatedSession, source, ignoreOutput, psiCell, callback, silent)
      }

      if (!ignoreOutput) {
        // Only runs whose output belongs to the cell count as cell executions for listeners.
        cellExecutionStarted(psiCell)
      }
    }
    catch (e: Exception) {
      // Progress indicators are reset on the dispatch thread. Meanwhile onError runs on the
      // executor thread, and every task still queued for this notebook is dropped.
      ApplicationManager.getApplication().invokeLater {
        onInternalError(virtualFile, project)
      }
      onError(e)
      synchronized(tasksLock) {
        tasksToExecute[virtualFile]?.clearTasks()
      }
    }
  }

  /**
   * Sends the code and chooses the reply handlers. Hidden runs get only the caller's callback, so
   * cell output and execution counts stay untouched.
   */
  private fun executeViaSession(
    notebookSession: JupyterNotebookSession,
    source: String,
    ignoreOutput: Boolean,
    psiCell: JupyterPsiCell,
    callback: JupyterExecutionCallback?,
    silent: Boolean,
  ) {
    // Remembers the id of the message sent for this execution
    val onMessageSent: (String) -> Unit = { messageId ->
      if (ignoreOutput) {
        // Hidden runs are announced to the tracker as non-code messages, so their replies are not
        // treated as cell executions.
        messageTracker.nonCodeMessageExecuted(notebookSession.sessionId, messageId)
      }
      else {
        psiCellToMessageId[psiCell] = messageId
      }
    }
    // Extension callbacks come first, then the built-in output and reply handlers, and the
    // caller's callback last; nulls are dropped.
    val callbacks = if (!ignoreOutput) {
      JupyterCellExecutionCallbackFactory.EP_NAME.extensionList.mapNotNull { it.create(psiCell) } +
        listOfNotNull(
          JupyterCellOutputUpdateCallback(psiCell),
          JupyterCellOutputExecuteReplyCallback(psiCell),
          callback,
        )
    }
    else {
      listOfNotNull(callback)
    }

    notebookSession.execute(source, onMessageSent, callbacks, silent)
  }

  /**
   * Registers the message with the tracker before sending, so a reply that arrives quickly is
   * already known. An IOException is only logged, and the id is still returned.
   */
  fun sendMessageToKernel(session: JupyterNotebookSession, message: JupyterMessage, callback: JupyterExecutionCallback?): String {
    messageTracker.nonCodeMessageExecuted(session.sessionId, message.header.messageId)

    try {
      session.sendMessageOnPooledThread(message, callback)
    }
    catch (e: IOException) {
      logger<JupyterNotebookSession>().warn(e)
    }

    return message.header.messageId
  }

  /**
   * Does nothing when the cell has no notebook file, no session exists, or the session has no
   * kernel client.
   */
  fun interrupt(psiCell: JupyterPsiCell) {
    psiCell.getJupyterVirtualFile()?.let {
      JupyterRuntimeService.getInstance(project).getSession(it)?.kernelClient?.interrupt()
    }
  }

  /**
   * Applies IOPUB output messages to the cell. Once expired, updates already posted but not yet
   * run are skipped.
   */
  inner class JupyterCellOutputUpdateCallback(private val psiCell: JupyterPsiCell) : JupyterExecutionCallbackAdapter() {
    override val channel: JupyterMessageChannel
      get() = JupyterMessageChannel.IOPUB

    /**
     * Volatile because expire may be called on a different thread from the dispatch-thread
     * runnables that read the flag.
     */
    @Volatile
    private var expired = false

    /**
     * Every model change is posted to the dispatch thread, and the expired check happens when the
     * runnable runs, not when it is posted.
     */
    private inline fun defer(crossinline runnable: () -> Unit) {
      invokeLater {
        if (!expired) runnable()
      }
    }

    override fun onUpdateOutput(message: JupyterMessage) {
      defer {
        psiCell.getJupyterVirtualFile()?.let {
          // The cell index is read when the runnable runs, so output goes to the cell's current
          // position.
          this@JupyterCellExecutionManager.updateOutputs(it, psiCell.cellIndex, message, project)
        }
      }
    }

    override fun onDisplayData(message: JupyterMessage) {
      defer {
        psiCell.getJupyterVirtualFile()?.let {
          this@JupyterCellExecutionManager.onDisplayData(it, psiCell.cellIndex, message, project)
        }
      }
    }

    override fun onClearOutput(message: JupyterMessage) {
      defer {
        psiCell.getJupyterVirtualFile()?.let {
          this@JupyterCellExecutionManager.clearOutputs(it, psiCell.cellIndex, message)
        }
      }
    }

    /**
     * An IDLE or ERROR status marks the end of this run's IOPUB traffic.
     */
    override fun onStatus(message: JupyterStatusMessage) {
      val doneStatus = listOf(
        JupyterStatusMessage.JupyterExecutionState.IDLE,
        JupyterStatusMessage.JupyterExecutionState.ERROR
      )
      if (message.executionState in doneStatus) finalizeCallback()
    }

    override fun expire() {
      expired = true
    }

  }

  /**
   * Handles the SHELL execute_reply. It is posted to the dispatch thread and, unlike the IOPUB
   * callback, has no expiry check.
   */
  inner class JupyterCellOutputExecuteReplyCallback(private val psiCell: JupyterPsiCell) : JupyterExecutionCallbackAdapter() {
    override val channel: JupyterMessageChannel
      get() = JupyterMessageChannel.SHELL

    override fun onExecuteReply(message: JupyterMessage) {
      invokeLater {
        psiCell.getJupyterVirtualFile()?.let {
          this@JupyterCellExecutionManager.onExecuteReply(it, psiCell.cellIndex, message, project, psiCell)
        }
      }
    }

  }

  private fun updateOutputs(notebookVirtualFile: VirtualFile,
                            cellIndex: Int,
                            message: JupyterMessage,
                            project: Project) {
    updateNotebook(notebookVirtualFile, cellIndex, message, project)
  }

  private fun onDisplayData(notebookVirtualFile: VirtualFile,
                            cellIndex: Int,
                            message: JupyterMessage,
                            project: Project) {
    updateNotebook(notebookVirtualFile, cellIndex, message, project)
  }

  /**
   * Merges one output message into the cell, refreshes the progress inlay and all editors, and
   * then stores the merged outputs. Example: after clear_output with wait set for cell 3, the next
   * stream message for cell 3 first drops the old outputs, so only the new stream text remains.
   */
  private fun updateNotebook(notebookVirtualFile: VirtualFile,
                             cellIndex: Int,
                             message: JupyterMessage,
                             project: Project): JupyterOutputs {
    // Assumes the index is still valid; otherwise the indexing throws.
    val jupyterCell = notebookVirtualFile.notebook.cells[cellIndex]
    if (cellIndex in cellsToClear) {
      cellsToClear.remove(cellIndex)
      jupyterCell.outputs = null
    }

    val newOutputs = JupyterOutputsBase.update(jupyterCell.outputs, message)
    val allEditors = project.getAllEditorsByJupyterVirtualFile(notebookVirtualFile)
    // The interval pointer comes from the first editor only, and all editors are then notified
    // with that same pointer.
    val outputEditor = allEditors.firstOrNull()
    if (outputEditor != null) {
      val outputPtr = outputEditor.getIntervalPointer(cellIndex)
      if (outputPtr != null) {
        outputEditor.getSession()?.apply {
          outputEditor.project?.let {
            it.service<JupyterInlayProgressStatusManager>().outputAdded(outputPtr, this)
          }
        }
        allEditors.forEach { it.notifyOutputChange(outputPtr) }
      }
    }

    notebookVirtualFile.notebook.cells[cellIndex].outputs = newOutputs
    return newOutputs
  }

  /**
   * With wait unset the output is dropped at once; with wait set it stays visible until new output
   * replaces it, which avoids flicker.
   */
  private fun clearOutputs(notebookVirtualFile: VirtualFile, cellIndex: Int, message: JupyterMessage) {
    if (!JupyterClearOutputMessage(message).wait) {
      notebookVirtualFile.notebook.cells[cellIndex].outputs = null
    } else {
      cellsToClear.add(cellIndex)
    }
  }

  /**
   * Applies the kernel's final reply for a run. Listeners are notified only when the tracker
   * reports that no async output is still pending.
   */
  private fun onExecuteReply(notebookVirtualFile: VirtualFile,
                             cellIndex: Int,
                             message: JupyterMessage,
                             project: Project,
                             psiCell: JupyterPsiCell) {
    val jupyterStatus = message.getExecutionStatus()
    val jupyterCell = notebookVirtualFile.notebook.cells[cellIndex]
    // An aborted run keeps no execution count; any other status stores the count and may show
    // introspection data in the variables tool window.
    if (jupyterStatus != JupyterExecutionStatus.ABORTED) {
      jupyterCell.executionCount = message.getExecutionCount()
      jupyterCell.executing = false
      val introspectionInfo = message.getIntrospectionInfo()
      if (!introspectionInfo.isNullOrEmpty()) {
        JupyterVarsToolWindowManager.getInstance(project).showIntrospectionInfo(introspectionInfo)
      }
    }
    else {
      jupyterCell.executionCount = null
      jupyterCell.executing = false
    }

    // Without a parent session id, neither the progress inlay nor the listeners are updated.
    val sessionId = message.parentHeader?.session ?: return

    // A pending async output is registered before the tracker is asked whether the run is
    // finished, so the answer waits for it.
    if (hasAsyncOutput(project, notebookVirtualFile, cellIndex, jupyterCell)) {
      messageTracker.asyncOutputArrived(sessionId, psiCell)
    }

    onExecutionFinished(notebookVirtualFile, project, cellIndex, jupyterStatus)

    // The parent message id lets the tracker match this reply with the id stored when the message
    // was sent.
    val messageId = message.parentHeader?.messageId ?: return
    @Suppress("UnstableApiUsage")
    if (messageTracker.handleExecutionFinished(sessionId, messageId, project, notebookVirtualFile)) {
      cellExecutionFinished(psiCell)
    }
  }

  /**
   * Called on the dispatch thread once a cell's async output has loaded. It passes no message id,
   * and it may fire the finished notification that the execute reply held back.
   */
  fun notifyAsyncOutputLoaded(psiCell: JupyterPsiCell) {
    ApplicationManager.getApplication().assertIsDispatchThread()
    val notebookFile = psiCell.getJupyterVirtualFile() ?: return
    val session = JupyterRuntimeService.getInstance(project).getSession(notebookFile) ?: return
    val sessionId = session.sessionId ?: return
    messageTracker.asyncOutputLoaded(sessionId, psiCell)

    @Suppress("UnstableApiUsage")
    if (messageTracker.handleExecutionFinished(sessionId, null, project, notebookFile)) {
      cellExecutionFinished(psiCell)
    }
  }

  /**
   * @return whether the output component should be recreated
   * when asynchronous data of the block of code is loaded.
   */
  fun shouldRequestNewAsyncComponent(psiCell: JupyterPsiCell, isLastForCell: Boolean): Boolean {
    // Only the last output of a cell can ask for a new component; earlier ones always get false.
    if (!isLastForCell) return false

    val notebookFile = psiCell.getJupyterVirtualFile() ?: return false
    val session = JupyterRuntimeService.getInstance(project).getSession(notebookFile) ?: return false
    val sessionId = session.sessionId ?: return false
    return messageTracker.shouldRequestNewAsyncComponent(sessionId, psiCell)
  }

  fun addCellExecutionListener(listener: JupyterCellExecutionListener) {
    cellExecutionListeners.add(listener)
  }

  fun removeCellExecutionListener(listener: JupyterCellExecutionListener) {
    cellExecutionListeners.remove(listener)
  }

  private fun cellExecutionStarted(cell: JupyterPsiCell) {
    for (listener in cellExecutionListeners) {
      listener.executionStarted(cell)
    }
  }

  /**
   * Internal, so that code outside this class in the module can report a finish directly.
   */
  internal fun cellExecutionFinished(cell: JupyterPsiCell) {
    // Listeners are not notified while the cell is executed under the debugger.
    if (!isUnderDebugger(project, cell)) {
      for (listener in cellExecutionListeners) {
        listener.executionFinished(cell)
      }
    }
  }

  /**
   * Clears the maps and listeners. After this, callbacks that arrive later find no stored message
   * ids and no listeners.
   */
  override fun dispose() {
    psiCellToMessageId.clear()
    cellExecutionListeners.clear()
    tasksToExecute.values.forEach { it.executor.shutdown() }
    tasksToExecute.clear()
    messageTracker.clear()
  }

  companion object {
    val LOG: Logger = Logger.getInstance(MethodHandles.lookup().lookupClass())

    @JvmStatic
    fun getInstance(project: Project): JupyterCellExecutionManager = project.getService(JupyterCellExecutionManager::class.java)

    /**
     * Strips one leading slash from the containing file's path, so "/work/nb.ipynb" becomes
     * "work/nb.ipynb".
     */
    fun getSessionPath(psiCell: JupyterPsiCell): String {
      return psiCell.containingFile.virtualFile.path.removePrefix("/")
    }

    /**
     * Null when the cell has no file or the file is not a backed notebook.
     */
    fun JupyterPsiCell.getJupyterVirtualFile(): VirtualFile? =
      containingFile?.virtualFile.takeIfBackedNotebook()

    /**
     * Same stripping as above, but first asserts that the file is a backed notebook.
     */
    fun getSessionPath(virtualFile: VirtualFile): String {
      virtualFile.assertBackedNotebook()
      return virtualFile.path.removePrefix("/")
    }

    fun onExecutionStarted(psiCell: JupyterPsiCell) {
      val notebookVirtualFile = psiCell.containingFile.virtualFile.takeIfBackedNotebook() ?: return
      val project = psiCell.project
      val allEditors = project.getAllEditorsByJupyterVirtualFile(notebookVirtualFile)

      // The pointer is resolved under a read action; with no open editor or no pointer, nothing is
      // shown.
      val pointer = runReadAction {
        allEditors.firstOrNull()?.getIntervalPointer(psiCell.cellIndex)
      } ?: return

      allEditors.firstOrNull()?.project?.service<JupyterInlayProgressStatusManager>()?.executionStarted(pointer)
      allEditors.forEach { it.notifyOutputChange(pointer) }
    }

    /**
     * Stops the progress indicator for one cell in every open editor, using the first editor's
     * pointer for that cell.
     */
    private fun onExecutionFinished(notebookVirtualFile: VirtualFile, project: Project, cellIndex: Int, jupyterStatus: JupyterExecutionStatus) {
      val allEditors = project.getAllEditorsByJupyterVirtualFile(notebookVirtualFile)
      val outputEditor = allEditors.firstOrNull() ?: return
      val outputPtr = outputEditor.getIntervalPointer(cellIndex) ?: return
      allEditors.forEach {
        it.project?.service<JupyterInlayProgressStatusManager>()?.executionStopped(outputPtr, it, jupyterStatus)
        it.notifyOutputChange(outputPtr)
      }
    }

    /**
     * Resets the progress status of every cell, then repaints only the code cells in every editor,
     * using the pointers taken from the first editor.
     */
    private fun onInternalError(notebookVirtualFile: VirtualFile, project: Project) {
      val allEditors = project.getAllEditorsByJupyterVirtualFile(notebookVirtualFile)
      val outputEditor = allEditors.firstOrNull() ?: return
      project.service<JupyterInlayProgressStatusManager>().clearStatusForEachCell(outputEditor)

      val cellPointers = outputEditor.getAllIntervalPointers()
      allEditors.forEach { editor ->
        cellPointers.forEach { cellPointer ->
          if (cellPointer.get()?.type == NotebookCellLines.CellType.CODE) editor.notifyOutputChange(cellPointer)
        }
      }
    }
  }
}
