/*
 * Renders a grid item with an optional section title. When the row has no apps, it also shows an
 * empty-state prompt whose message and destination depend on whether the id is
 * "recently-installed".
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import com.calrerel.tvlauncher.R
import com.calrerel.tvlauncher.model.InstalledApp
import com.calrerel.tvlauncher.ui.designsystem.SquiffyEmptyState
import com.calrerel.tvlauncher.ui.designsystem.SquiffySectionTitle

/**
 * rowApps is only checked for emptiness here, and the apps themselves are not drawn by this item.
 */
internal class GridHomeSectionItem(private val title: String, private val rowApps: List<InstalledApp>, private val rowId: String, private val navigate: (Screen) -> Unit) {
    @Composable
    fun LazyGridItemScope.Content() {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // A blank or whitespace-only title draws no header, so any empty-state prompt then
            // sits at the top of the column.
            if (title.isNotBlank()) SquiffySectionTitle(title)
            // An empty "recently-installed" row points to all apps; other empty rows point to the home editor.
            if (rowApps.isEmpty()) SquiffyEmptyState(stringResource(if (rowId == "recently-installed") R.string.core_recent_empty else R.string.core_home_empty), stringResource(R.string.core_choose_apps)) { navigate(if (rowId == "recently-installed") Screen.ALL_APPS else Screen.EDIT_HOME) }
        }
    }
}
