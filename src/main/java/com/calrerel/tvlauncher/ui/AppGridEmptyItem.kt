/*
 * Renders the grid's no-apps empty state. Its button writes an empty string into the shared query
 * state, so anything that reads that state recomposes with no search applied.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import com.calrerel.tvlauncher.R
import com.calrerel.tvlauncher.ui.designsystem.SquiffyEmptyState

internal class AppGridEmptyItem(
    private val queryState: MutableState<String>,
) {
    @Composable
    @Suppress("UnusedReceiverParameter")
    fun LazyGridItemScope.Content() {
        SquiffyEmptyState(
            message = stringResource(R.string.core_no_apps),
            action = stringResource(R.string.core_clear_search),
            onClick = { queryState.value = "" },
        )
    }
}
