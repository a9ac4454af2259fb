/*
 * Stand-in for the host IDE platform's tool window tab: a titled component with user data; Disposer
 * ends its children with it.
 */
package com.intellij.ui.content

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.UserDataHolderBase
import javax.swing.JComponent

class Content(val component: JComponent, val displayName: String) : UserDataHolderBase(), Disposable {
  override fun dispose() {}
}
