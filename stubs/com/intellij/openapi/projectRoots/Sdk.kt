/*
 * Stand-in for the host IDE platform's SDK: a named interpreter with the data
 * its plug-in keeps.
 */
package com.intellij.openapi.projectRoots

class Sdk(val name: String, val sdkAdditionalData: Any?)
