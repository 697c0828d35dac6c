/*
 * Draws one app tile in a home-screen row, using the row fit's tile width and a style chosen per
 * row and app. When a tile gains focus it writes its index into focusedIndex, a caller-owned state
 * shared by the whole row. Only the first tile can be bound to the optional firstFocus requester.
 * A click launches the app through the view model, and a long press hands the app to the caller's
 * openMenu callback.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.dp
import com.calrerel.tvlauncher.model.InstalledApp
import com.calrerel.tvlauncher.model.LauncherProfile
import com.calrerel.tvlauncher.model.effectiveTileStyle

internal class HomeAppsRowItem(
    private val apps: List<InstalledApp>,
    private val profile: LauncherProfile,
    private val fit: HomeRowFit,
    private val firstFocus: FocusRequester?,
    private val focusedIndex: MutableIntState,
    private val rowId: String,
    private val viewModel: LauncherViewModel,
    private val openMenu: (InstalledApp, String?) -> Unit,
) {
    /**
     * As an extension on LazyItemScope this can be called only inside a lazy list item, and the
     * index must be in range for apps.
     */
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        val app = apps[index]
        // The icon override comes from the first tileOverrides entry whose rowId and appId match
        // this row and package, and it is null when there is none. Only index 0 gets firstFocus,
        // so with a null requester no tile is bound.
        LauncherAppTile(
            app = app,
            appearance = profile.appearance,
            tileWidth = fit.tileWidth.dp,
            style = profile.effectiveTileStyle(rowId, app.packageName),
            iconLocalUri = profile.tileOverrides.firstOrNull { it.rowId == rowId && it.appId == app.packageName }?.iconLocalUri,
            modifier = Modifier
                .then(if (index == 0 && firstFocus != null) Modifier.focusRequester(firstFocus) else Modifier)
                .onFocusChanged { if (it.isFocused) focusedIndex.intValue = index },
            onClick = { viewModel.launchApp(app.packageName) },
            // Tiles in the recently-installed row open the menu without a row id.
            onLongClick = { openMenu(app, rowId.takeUnless { rowId == "recently-installed" }) },
        )
    }
}
