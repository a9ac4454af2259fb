/*
 * Stand-in for the maker's annotations library: markers with no behaviour.
 */
package org.jetbrains.annotations

object ApiStatus {
  @Retention(AnnotationRetention.BINARY) annotation class Internal
}

@Retention(AnnotationRetention.BINARY) annotation class Nls
@Retention(AnnotationRetention.BINARY) annotation class NonNls
