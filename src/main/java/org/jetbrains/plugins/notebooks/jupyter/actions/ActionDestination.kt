/* Where a notebook action puts a new cell: above (UP) or below (DOWN) the current one */
package org.jetbrains.plugins.notebooks.jupyter.actions

enum class ActionDestination { UP, DOWN }
