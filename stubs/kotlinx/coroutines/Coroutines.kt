/*
 * Stand-in for the maker's coroutines library: runBlocking drives a suspending block on the
 * calling thread until it completes.
 */
package kotlinx.coroutines

import java.util.concurrent.CompletableFuture
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

fun <T> runBlocking(block: suspend () -> T): T {
  val result = CompletableFuture<T>()
  block.startCoroutine(Continuation(EmptyCoroutineContext) { r -> r.fold(result::complete, result::completeExceptionally) })
  return try { result.get() } catch (e: java.util.concurrent.ExecutionException) { throw e.cause ?: e }
}
