/*
 * Where a notebook action puts what it makes: above (UP) or below (DOWN) the current cell.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

enum class ActionDestination { UP, DOWN }
