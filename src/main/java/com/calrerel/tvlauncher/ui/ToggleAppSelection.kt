/*
 * Flips one app's package name in or out of a shared selection set.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.runtime.MutableState

import com.calrerel.tvlauncher.model.InstalledApp

/** Toggles one package in the selection. */
private class ToggleAppSelection(
    private val app: InstalledApp,
    private val chosen: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        // Writes a new set so readers recompose; two toggles restore the original.
        chosen.value = if (app.packageName in chosen.value) {
            chosen.value - app.packageName
        } else {
            chosen.value + app.packageName
        }
    }
}
