/* Stand-in for the host IDE platform's processing context. */
package com.intellij.util

class ProcessingContext
