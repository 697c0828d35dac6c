/*
 * Wraps a request to move one fixed row by +1 as a callback.
 */
package com.calrerel.tvlauncher.ui

import com.calrerel.tvlauncher.model.AppRow

internal class MoveRowDown(
    private val viewModel: LauncherViewModel,
    private val row: AppRow,
) : () -> Unit {
    override fun invoke() {
        viewModel.moveRow(row.id, 1)
    }
}
