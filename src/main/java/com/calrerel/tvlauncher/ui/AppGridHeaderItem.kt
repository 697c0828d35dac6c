/*
 * Renders the heading block at the top of the app grid. It shows a title, then a count line that
 * switches between all apps and search results depending on the query. When some apps are hidden,
 * it also shows a tile that opens hidden-app management. The count reads queryState during
 * composition, so editing the query elsewhere redraws this header.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.calrerel.tvlauncher.R
import com.calrerel.tvlauncher.model.InstalledApp
import com.calrerel.tvlauncher.ui.designsystem.SquiffyActionTile
import com.calrerel.tvlauncher.ui.theme.SquiffyColors
import com.calrerel.tvlauncher.ui.theme.SquiffyType

internal class AppGridHeaderItem(
    private val title: String,
    private val apps: List<InstalledApp>,
    private val filtered: List<InstalledApp>,
    private val hiddenCount: Int,
    private val manageHidden: () -> Unit,
    private val queryState: MutableState<String>,
) {
    @Composable
    @Suppress("UnusedReceiverParameter")
    fun LazyGridItemScope.Content() {
        Column(
            modifier = Modifier.padding(bottom = 4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(title, style = SquiffyType.screenHeading)
            Spacer(Modifier.height(10.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(18.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                val query = queryState.value
                Text(
                    text = if (query.isBlank()) {
                        stringResource(R.string.core_launchable_apps, apps.size)
                    } else {
                        stringResource(R.string.core_search_results, filtered.size, query)
                    },
                    color = SquiffyColors.textSecondary,
                )
                // With a count of zero or less, no tile is drawn, and the Row holds only the count
                // text.
                if (hiddenCount > 0) {
                    // Clicking the tile calls manageHidden as given. The tile gets a fixed 210dp
                    // width, so its width does not depend on the length of the hidden-count text.
                    SquiffyActionTile(
                        title = stringResource(R.string.core_hidden_count, hiddenCount),
                        subtitle = stringResource(R.string.core_settings_hidden_detail),
                        onClick = manageHidden,
                        modifier = Modifier.width(210.dp),
                    )
                }
            }
        }
    }
}
