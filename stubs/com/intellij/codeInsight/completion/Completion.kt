/* Stand-in for the host IDE platform's completion: plugin.xml's contributors, then word completion. */
package com.intellij.codeInsight.completion

import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.lang.Language
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.util.ProcessingContext

enum class CompletionType { BASIC }

class CompletionParameters(val originalFile: PsiFile, val editor: Editor)

abstract class CompletionProvider<V> {
  abstract fun addCompletions(parameters: V, context: ProcessingContext, result: CompletionResultSet)
}

class CompletionResult(val lookupElement: LookupElementBuilder)

class CompletionResultSet(private var rest: List<(CompletionParameters, CompletionResultSet) -> Unit>, private val consumer: (CompletionResult) -> Unit) {
  /**
   * Passes every element on, whereas the platform's result set drops those its prefix matcher
   * rejects.
   */
  fun addElement(element: LookupElementBuilder) = consumer(CompletionResult(element))
  fun passResult(result: CompletionResult) = consumer(result)

  fun runRemainingContributors(parameters: CompletionParameters, passResult: Boolean) = mutableSetOf<CompletionResult>().also { results ->
    while (rest.isNotEmpty()) {
      val set = CompletionResultSet(rest.drop(1)) { results += it; if (passResult) consumer(it) }
      rest[0](parameters, set)
      rest = set.rest
    }
  }
}

open class CompletionContributor {
  private val providers = mutableListOf<CompletionProvider<CompletionParameters>>()

  /**
   * The type and place are ignored here, so each provider runs at every position; the platform
   * runs a provider only where its place pattern matches.
   */
  fun extend(type: CompletionType, place: Any, provider: CompletionProvider<CompletionParameters>) = providers.add(provider)

  fun fill(parameters: CompletionParameters, result: CompletionResultSet) = providers.forEach { it.addCompletions(parameters, ProcessingContext(), result) }
}

fun complete(editor: Editor, language: Language) = mutableListOf<CompletionResult>().also {
  val file = PsiFile(PsiManager.getInstance(editor.project!!).findViewProvider(editor.virtualFile!!)!!, language)
  val words = { _: CompletionParameters, result: CompletionResultSet ->
    val prefix = Regex("[\\w.]*$").find(file.text.take(editor.caretModel.offset))!!.value
    Regex("\\w+(\\.\\w+)*").findAll(file.text).map { it.value }.filter { it.startsWith(prefix) && it != prefix }.distinct()
      .forEach { result.addElement(LookupElementBuilder.create(null, it)) }
  }
  CompletionResultSet(ExtensionPointName<CompletionContributor>("com.intellij.completion.contributor").extensionList.map { it::fill } + words, it::add)
    .runRemainingContributors(CompletionParameters(file, editor), true)
}
