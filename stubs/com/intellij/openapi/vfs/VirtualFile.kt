/*
 * Stand-in for the host IDE platform's virtual files: a java.io.File of this machine, or an
 * in-memory file when there is none. LocalFileSystem hands out one object per path.
 */
package com.intellij.openapi.vfs

import com.intellij.openapi.util.UserDataHolderBase
import java.io.File
import java.util.concurrent.ConcurrentHashMap

open class VirtualFile(val path: String, private val ioFile: File? = null) : UserDataHolderBase() {
  open val name: String get() = path.substringAfterLast('/')
  val extension: String? get() = name.substringAfterLast('.', "").ifEmpty { null }

  open fun exists(): Boolean = ioFile?.exists() ?: true
  fun contentsToByteArray(): ByteArray = ioFile?.readBytes() ?: ByteArray(0)

  override fun toString() = path
}

object LocalFileSystem {
  private val files = ConcurrentHashMap<String, VirtualFile>()

  fun findFileByPath(path: String): VirtualFile? {
    val file = File(path).canonicalFile
    if (!file.exists()) return null
    return files.getOrPut(file.path) { VirtualFile(file.path, file) }
  }

  fun getInstance() = this
}
