/*
 * Callback that writes one fixed row into shared Compose state, replacing any earlier value.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.runtime.MutableState
import com.calrerel.tvlauncher.model.AppRow

private class SetEditingRow(
    private val row: AppRow,
    private val editingRow: MutableState<AppRow?>,
) : () -> Unit {
    override fun invoke() {
        editingRow.value = row
    }
}
