/*
 * Callback that stores only the id of one fixed row, not the row itself, into shared Compose
 * state.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.runtime.MutableState
import com.calrerel.tvlauncher.model.AppRow

private class SetReorderingRowId(
    private val row: AppRow,
    private val reorderingRowId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        reorderingRowId.value = row.id
    }
}
