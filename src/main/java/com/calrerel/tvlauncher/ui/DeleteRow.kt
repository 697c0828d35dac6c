/*
 * Wraps a deletion request for one fixed row as a no-argument callback.
 */
package com.calrerel.tvlauncher.ui

import com.calrerel.tvlauncher.model.AppRow

private class DeleteRow(
    private val viewModel: LauncherViewModel,
    private val row: AppRow,
) : () -> Unit {
    override fun invoke() {
        viewModel.deleteRow(row.id)
    }
}
