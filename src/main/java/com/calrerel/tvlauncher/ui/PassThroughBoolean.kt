/*
 * Returns the given Boolean unchanged, for use where a suspending function is needed.
 */
package com.calrerel.tvlauncher.ui

private suspend fun passThroughBoolean(value: Boolean): Boolean = value
