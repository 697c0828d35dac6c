/*
 * Shows a grid of the installed apps whose package names the profile lists as hidden. A heading
 * and a restore-all action span full lines above the tiles. The filter starts from the installed
 * apps, so a hidden package that is not installed gets no tile.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.calrerel.tvlauncher.model.InstalledApp
import com.calrerel.tvlauncher.model.LauncherProfile
import com.calrerel.tvlauncher.model.TileSize

/**
 * The installed apps the profile hides: a click on one restores it; SHOW ALL restores them all.
 * Focus starts on the heading.
 */
@Composable
internal fun HiddenAppsScreen(profile: LauncherProfile, apps: List<InstalledApp>, viewModel: LauncherViewModel) {
    // Keeps the order of apps; profile.hiddenPackages only decides membership.
    val hidden = apps.filter { it.packageName in profile.hiddenPackages }
    val headingFocus = remember { FocusRequester() }
    val tile = HiddenAppsScreenItem(hidden, profile, viewModel)
    LazyVerticalGrid(
        columns = GridCells.Adaptive(TileSize.STANDARD.widthDp.dp),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 48.dp, vertical = 27.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        horizontalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        item("heading", span = { GridItemSpan(maxLineSpan) }) {
            HiddenAppsHeading(headingFocus).invoke(this)
            // Keyed by the remembered requester, so focus is requested when the heading item
            // enters composition, not on each recomposition.
            LaunchedEffect(headingFocus) { headingFocus.requestFocus() }
        }
        // The SHOW ALL tile is left out when there is nothing to restore.
        if (hidden.isNotEmpty()) {
            item("show-all", span = { GridItemSpan(maxLineSpan) }) { HiddenAppsShowAll(viewModel).invoke(this) }
        }
        // Keyed by package name so each tile keeps its state as other apps are restored and leave
        // the list.
        items(hidden.size, key = { hidden[it].packageName }) { index -> tile(this, index) }
    }
}
