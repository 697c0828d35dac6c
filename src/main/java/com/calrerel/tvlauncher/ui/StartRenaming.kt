/*
 * Callback that seeds the name draft with the row's current title and then stores the row itself,
 * so one call sets both states.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.runtime.MutableState
import com.calrerel.tvlauncher.model.AppRow

private class StartRenaming(
    private val row: AppRow,
    private val rowNameDraft: MutableState<String?>,
    private val renamingRow: MutableState<AppRow?>,
) : () -> Unit {
    override fun invoke() {
        rowNameDraft.value = row.title
        renamingRow.value = row
    }
}
