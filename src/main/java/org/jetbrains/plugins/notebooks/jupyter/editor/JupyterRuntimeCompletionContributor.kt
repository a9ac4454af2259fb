/*
 * Adds completions from the live kernel to notebook Python code. On basic completion it finds the
 * statement around the caret and sends its text and the caret's offset within it to the kernel
 * session as a complete request. It then blocks until the reply arrives. Kernel matches become
 * lookup elements tagged with a user-data key. Results from the other contributors are passed
 * along only when their lookup string does not repeat a kernel match. A shared atomic counter lets
 * one request run at a time, and the first request also turns off Jedi in the IPython kernel.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResult
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.application.ex.ApplicationUtil
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import com.jetbrains.python.psi.PyReferenceExpression
import com.jetbrains.python.psi.PyStatement
import com.jetbrains.python.psi.PyUtil
import java.lang.invoke.MethodHandles
import java.net.ConnectException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import org.jetbrains.plugins.notebooks.core.impl.file.assertBackedNotebook
import org.jetbrains.plugins.notebooks.core.impl.file.takeIfBackedNotebook
import org.jetbrains.plugins.notebooks.jupyter.actions.isUnderDebugger
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterWebSocketClientClosedException
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterExecutionCallback
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterCompleteReplyOk
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterCompleteRequestMessageBuilder
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.http.JupyterRestClientErrorResponseException
import org.jetbrains.plugins.notebooks.jupyter.python.JupyterPyDialect
import org.jetbrains.plugins.notebooks.jupyter.variables.JupyterVarsCommandExecutor
import org.jetbrains.plugins.notebooks.jupyter.variables.findAnyCell

/**
 * Completion contributor that requests completion suggestions from a Jupyter kernel.
 *
 * No request is sent while the notebook is under the debugger.
 */
open class JupyterRuntimeCompletionContributor : CompletionContributor(), DumbAware {
  /**
   * Counts completion calls in progress on this contributor instance; any value above zero before
   * incrementing means another call owns the kernel request.
   */
  private val nonFinishedRequests: AtomicInteger = AtomicInteger(0)
  /**
   * Set after the Jedi-disabling command is sent, so later completions skip that command.
   */
  private var isJediDisabled = false

  init {
    extend(CompletionType.BASIC, PlatformPatterns.psiElement(), object : CompletionProvider<CompletionParameters>() {
      override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
        val file = parameters.originalFile
        // A null file means the kernel completion is skipped; other contributors still run as
        // usual.
        val notebookVirtualFile = getVirtualFile(file) ?: return
        val project = file.project

        if (isUnderDebugger(project, notebookVirtualFile)) return

        // Without a running kernel session there is nothing to ask, so no kernel completions are
        // added.
        val session = JupyterRuntimeService.getInstance(project).getSession(notebookVirtualFile) ?: return

        // The increment happens inside try, so the finally block decrements it even for calls that
        // return early, keeping the counter balanced.
        try {
          // Only one request to the kernel is handled at a time
          if (nonFinishedRequests.getAndIncrement() > 0) return

          // Runs the remaining contributors first and keeps their results, so they can be compared
          // with the kernel's matches when the reply arrives.
          val otherResults = result.runRemainingContributors(parameters, false)
          // Stops here if completion was cancelled while the other contributors ran.
          ProgressManager.checkCanceled()

          val caret = parameters.editor.caretModel.offset
          val pyElement = PyUtil.findElementAtOffset(file, caret) ?: return
          val parentStatement = PsiTreeUtil.getParentOfType(pyElement, PyStatement::class.java) ?: return
          // The cursor position sent to the kernel is the caret minus this offset; for example, a
          // statement at 120 with the caret at 127 gives 7.
          val statementStart = parentStatement.textOffset
          val pyExpression = PsiTreeUtil.getParentOfType(pyElement, PyReferenceExpression::class.java)
          // For a qualified reference such as df.he, this is "df", and each kernel match is
          // prefixed with it to form the lookup string.
          val pyExpressionQualifier = pyExpression?.qualifier?.text

          val statementText = parentStatement.text
          val pyElementParent = pyElement.parent

          // Runs the blocking request while watching the current progress indicator, so cancelling
          // completion stops the wait.
          ApplicationUtil.runWithCheckCanceled({
                                                 try {
                                                   if (!isJediDisabled) {
                                                     disableJediCompletion(project, notebookVirtualFile)
                                                     isJediDisabled = true
                                                   }

                                                   sendCompleteRequestMessage(session,
                                                                              result,
                                                                              otherResults,
                                                                              statementText,
                                                                              caret - statementStart,
                                                                              pyExpressionQualifier,
                                                                              pyElementParent)
                                                 }
                                                 catch (e: Throwable) {
                                                   // Interrupts, closed sockets, REST error responses
                                                   // and refused connections are dropped silently; any
                                                   // other failure is logged as a warning.
                                                   when (e) {
                                                     is InterruptedException,
                                                     is JupyterWebSocketClientClosedException,
                                                     is JupyterRestClientErrorResponseException,
                                                     is ConnectException -> {}
                                                     else -> LOG.warn(COMPLETION_LOG_MESSAGE, e)
                                                   }
                                                 }
                                               }, ProgressManager.getInstance().progressIndicator)
        }
        finally {
          nonFinishedRequests.decrementAndGet()
        }
      }
    })
  }

  /**
   * Only backed notebook files in the notebook Python dialect qualify; returning null skips kernel
   * completion.
   */
  open fun getVirtualFile(psiFile: PsiFile): VirtualFile? {
    return if (psiFile.language == JupyterPyDialect) takeIfBackedNotebook(psiFile.virtualFile) else null
  }

  /**
   * Disables Jedi completion in the notebook's IPython kernel.
   */
  fun disableJediCompletion(project: Project, notebookVirtualFile: VirtualFile) {
    // Precondition: the file must be a backed notebook.
    assertBackedNotebook(notebookVirtualFile)
    // Sets the IPython completer's use_jedi flag to False in the running kernel.
    val code = "# pydev_util_command\n\nget_ipython().Completer.use_jedi = False\n"

    // The command is run against any one cell of the notebook.
    JupyterVarsCommandExecutor.getInstance(project).executeCommands(project, listOf(code), findAnyCell(notebookVirtualFile, project))
  }

  fun sendCompleteRequestMessage(
    session: JupyterNotebookSession,
    result: CompletionResultSet,
    otherResults: Set<CompletionResult>,
    code: String,
    cursorPos: Int,
    qualifier: String?,
    parent: PsiElement
  ) {
    val message: JupyterMessage = JupyterCompleteRequestMessageBuilder(code, cursorPos, session.sessionId).build()

    // A count of one lets the calling thread block until the reply callback has run once.
    val replyNotifier = CountDownLatch(1)

    session.sendMessage(message, object : JupyterExecutionCallback {
      override fun onReply(reply: JupyterMessage) {
        try {
          // Replies that are not OK add nothing, and the other contributors' results are not
          // passed on from here either.
          if (reply is JupyterCompleteReplyOk) {
            val runtimeNames = mutableSetOf<String>()
            for (match in reply.content.matches) {
              // For example, qualifier "df" and match "head" give the lookup string "df.head".
              val lookupName = if (qualifier != null) "$qualifier.$match" else match
              runtimeNames.add(lookupName)
              val element = LookupElementBuilder.create(parent, lookupName).withTypeText(JUPYTER_RUNTIME)
              // Mark suggestions received from the kernel
              element.putUserData(RUNTIME_COMPLETION, true)
              result.addElement(element)
            }

            for (other in otherResults) {
              // A result from another contributor passes only when no kernel match has the same
              // lookup string, so a duplicate name appears once, with the kernel's type text.
              if (other.lookupElement.lookupString !in runtimeNames) result.passResult(other)
            }
          }
        }
        finally {
          // Counted down in finally, so the waiting thread is released even if building an element
          // throws.
          replyNotifier.countDown()
        }
      }
    })

    // Waits with no timeout until onReply runs.
    replyNotifier.await()
  }

  companion object {
    val LOG: Logger = Logger.getInstance(MethodHandles.lookup().lookupClass())

    private const val JUPYTER_RUNTIME = "Jupyter Runtime"
    private const val COMPLETION_LOG_MESSAGE = "Failed to send Jupyter completion message:"

    /**
     * Marks lookup elements built from kernel matches; other code can read it through getUserData.
     */
    val RUNTIME_COMPLETION: Key<Boolean> = Key.create("ELEMENT_IS_FROM_RUNTIME")
  }
}
