/*
 * Stand-in for the host IDE platform's utilities: keys and user data, Disposer, and the Nls
 * context annotations.
 */
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.concurrent.ConcurrentHashMap

class Key<T> private constructor(private val name: String) {
  override fun toString() = name

  companion object {
    fun <T> create(name: String) = Key<T>(name)
  }
}

interface UserDataHolder {
  fun <T> getUserData(key: Key<T>): T?
  fun <T> putUserData(key: Key<T>, value: T?)
}

open class UserDataHolderBase : UserDataHolder {
  private val userData = ConcurrentHashMap<Key<*>, Any>()

  @Suppress("UNCHECKED_CAST")
  override fun <T> getUserData(key: Key<T>): T? = userData[key] as T?
  override fun <T> putUserData(key: Key<T>, value: T?) {
    if (value == null) userData.remove(key) else userData[key] = value
  }
}

object Disposer {
  private val children = ConcurrentHashMap<Disposable, MutableList<Disposable>>()
  private val disposed = java.util.Collections.newSetFromMap(java.util.WeakHashMap<Disposable, Boolean>())

  /**
   * Accepts a parent that is already disposed, so the child is never disposed, while the
   * platform's Disposer throws in that case.
   */
  fun register(parent: Disposable, child: Disposable) {
    children.getOrPut(parent) { mutableListOf() }.add(child)
  }

  fun dispose(disposable: Disposable) {
    if (!synchronized(disposed) { disposed.add(disposable) }) return
    children.remove(disposable)?.asReversed()?.forEach { dispose(it) }
    disposable.dispose()
  }
}

object NlsContexts {
  @Retention(AnnotationRetention.SOURCE) annotation class TabTitle
}

@Retention(AnnotationRetention.SOURCE) annotation class NlsSafe
