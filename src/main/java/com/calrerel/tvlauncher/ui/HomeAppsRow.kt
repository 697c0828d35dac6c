/*
 * Sizes a horizontal row of tiles to the available width and scrolls it as focus moves. homeRowFit
 * turns the width, tile width, gap and app count into a fit, and the fit's contentWidth sets the
 * row width. The focusedIndex state is shared with HomeAppsRowItem. An effect passes it with the
 * fit to scrollHomeRow, which drives the list state and keeps the visible start in start.
 * HomeAppSection wraps one such row with a title and a link.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.calrerel.tvlauncher.model.InstalledApp
import com.calrerel.tvlauncher.model.LauncherProfile
import com.calrerel.tvlauncher.model.RowDensity
import com.calrerel.tvlauncher.ui.designsystem.SquiffyInlineAction
import com.calrerel.tvlauncher.ui.designsystem.SquiffySectionTitle

/**
 * One home row of app tiles. As many tiles as fit the width are shown; the row scrolls so the
 * focused tile stays within them.
 */
@Composable
internal fun HomeAppsRow(
    rowId: String,
    apps: List<InstalledApp>,
    profile: LauncherProfile,
    viewModel: LauncherViewModel,
    onOpenMenu: (InstalledApp, String?) -> Unit,
    firstFocus: FocusRequester? = null,
) {
    // The row density sets the gap between tiles.
    val gap = when (profile.appearance.rowDensity) {
        RowDensity.AIRY -> 24
        RowDensity.BALANCED -> 18
        RowDensity.COMPACT -> 12
    }
    // BoxWithConstraints supplies maxWidth in dp, and its value is truncated to whole dp before
    // homeRowFit sees it.
    BoxWithConstraints {
        val fit = homeRowFit(maxWidth.value.toInt(), profile.appearance.tileSize.widthDp, gap, apps.size)
        val state = rememberLazyListState()
        // -1 means no tile in this row has had focus yet.
        val focusedIndex = remember { mutableIntStateOf(-1) }
        // Survives recompositions, so scrollHomeRow can compare each new focus with the window it
        // last scrolled to.
        val start = remember { mutableIntStateOf(0) }
        // Restarts whenever focus moves, the fit changes or apps are added or removed, so the
        // scroll is worked out again for each.
        LaunchedEffect(focusedIndex.intValue, fit, apps.size) {
            scrollHomeRow(fit, apps, state, focusedIndex, start)
        }
        val item = HomeAppsRowItem(apps, profile, fit, firstFocus, focusedIndex, rowId, viewModel, onOpenMenu)
        LazyRow(
            state = state,
            modifier = Modifier.width(fit.contentWidth.dp),
            contentPadding = PaddingValues(vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(gap.dp),
        ) {
            // Keyed by package name so focus and state follow an app when the list changes.
            items(apps.size, key = { apps[it].packageName }) { index -> with(item) { invoke(index) } }
        }
    }
}

/**
 * A titled home section (recently installed apps) with a link to all apps; nothing is drawn while
 * it has no apps.
 */
@Composable
internal fun HomeAppSection(
    title: String,
    sectionId: String,
    apps: List<InstalledApp>,
    profile: LauncherProfile,
    viewModel: LauncherViewModel,
    openMenu: (InstalledApp, String?) -> Unit,
    onViewAll: () -> Unit,
) {
    if (apps.isEmpty()) return
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        SquiffySectionTitle(title)
        HomeAppsRow(sectionId, apps, profile, viewModel, openMenu)
        SquiffyInlineAction("VIEW ALL APPS", onViewAll, Modifier.width(220.dp))
    }
}
