/*
 * Stand-in for the host IDE's Python result: a value or an error.
 */
package com.jetbrains.python

sealed class Result<out S, out E> {
  class Success<S>(val result: S) : Result<S, Nothing>()
  class Failure<E>(val error: E) : Result<Nothing, E>()
}
