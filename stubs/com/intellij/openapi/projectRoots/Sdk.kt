/*
 * Stand-in for the host IDE platform's SDK: a named interpreter with its home path and the data
 * its plug-in keeps.
 */
package com.intellij.openapi.projectRoots

class Sdk(val name: String, val homePath: String?, val sdkAdditionalData: Any?)
