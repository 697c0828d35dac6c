/*
 * Keeps the search text in local state and, on every recomposition, filters the given apps with a
 * case-insensitive label match on the trimmed text. The grid then shows the header, the search
 * field, an empty-state item when nothing matches and one tile per match. The header receives both
 * the full and the filtered list so it can report the count. Tiles come from AppGridItemContent
 * built over the filtered list, so tile indexes always refer to filtered.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.calrerel.tvlauncher.model.InstalledApp
import com.calrerel.tvlauncher.model.LauncherProfile

/**
 * All apps: the header with the result count and the hidden-apps tile, a search field, then the
 * apps whose label holds the query. A click opens the app; a long press opens its menu.
 */
@Composable
internal fun AppGridScreen(
    title: String,
    apps: List<InstalledApp>,
    profile: LauncherProfile,
    viewModel: LauncherViewModel,
    hiddenAppCount: Int,
    onHiddenAppsClick: () -> Unit,
    onAppMenuRequested: (InstalledApp) -> Unit,
) {
    val queryState = remember { mutableStateOf("") }
    // Only the matching is trimmed. The field keeps the raw text, so "  tv " matches any label
    // containing "tv".
    val query = queryState.value.trim()
    // A blank query shows every app in the order it was given.
    val filtered = if (query.isEmpty()) apps else apps.filter { it.label.contains(query, ignoreCase = true) }
    val tile = AppGridItemContent(filtered, profile, viewModel, onAppMenuRequested)
    // Adaptive cells fit as many columns as the width allows, each at least one tile wide.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(profile.appearance.tileSize.widthDp.dp),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 48.dp, vertical = 27.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        horizontalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        item("header", span = { GridItemSpan(maxLineSpan) }) {
            with(AppGridHeaderItem(title, apps, filtered, hiddenAppCount, onHiddenAppsClick, queryState)) { Content() }
        }
        item("search", span = { GridItemSpan(maxLineSpan) }) {
            OutlinedTextField(
                value = queryState.value,
                onValueChange = { queryState.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Search apps") },
                singleLine = true,
            )
        }
        // Shown only when the query matches nothing, or when apps is empty.
        if (filtered.isEmpty()) {
            item("empty", span = { GridItemSpan(maxLineSpan) }) { with(AppGridEmptyItem(queryState)) { Content() } }
        }
        // Package names are the item keys, so a tile keeps its state and focus while filtering;
        // like any lazy-grid keys, they must be unique within filtered.
        items(filtered.size, key = { filtered[it].packageName }) { tile(this, it) }
    }
}
