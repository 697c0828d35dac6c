/*
 * Renders home in one of three layouts, chosen by the appearance's homeLayoutMode. All three work
 * from one map of installed apps, minus hidden packages, keyed by package name. Each row's tiles
 * come from homeRowPackages looked up in that map, so a package that is hidden or not installed is
 * dropped without leaving a gap. Preview channels are discovered in an effect only for the ROWS
 * layout. The result goes into two remembered states: the channel list and a status string. GRID
 * hands the rows and the recent section to GridHome as id, title and apps triples, while DOCK and
 * ROWS share one LazyColumn.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.calrerel.tvlauncher.R
import com.calrerel.tvlauncher.data.PreviewChannelsRepository
import com.calrerel.tvlauncher.data.WeatherNow
import com.calrerel.tvlauncher.model.AppRow
import com.calrerel.tvlauncher.model.Appearance
import com.calrerel.tvlauncher.model.DockHomeAction
import com.calrerel.tvlauncher.model.HomeLayoutMode
import com.calrerel.tvlauncher.model.InstalledApp
import com.calrerel.tvlauncher.model.LauncherProfile
import com.calrerel.tvlauncher.model.PreviewChannel
import com.calrerel.tvlauncher.model.dockHomeActions
import com.calrerel.tvlauncher.model.effectiveDockRow
import com.calrerel.tvlauncher.model.homeRowPackages
import com.calrerel.tvlauncher.model.homeRowTitle
import com.calrerel.tvlauncher.model.visibleHomeRows
import com.calrerel.tvlauncher.ui.designsystem.SquiffyActionTile
import kotlin.coroutines.cancellation.CancellationException

/** The label a home row shows, or null when row titles are off or the title is empty. */
internal fun homeRowLabel(row: AppRow, appearance: Appearance): String? = appearance.homeRowTitle(row)

/**
 * The home screen in the profile's layout mode. ROWS: header, the visible rows in the profile's
 * order with the preview channels block at its saved place, recently installed apps, then the
 * home controls. GRID: the same rows as one grid of tiles. DOCK: header, the dock row and the dock
 * actions. Hidden apps never show.
 */
@Composable
internal fun HomeScreen(
    profile: LauncherProfile,
    apps: List<InstalledApp>,
    viewModel: LauncherViewModel,
    isPro: Boolean,
    openScreen: (Screen) -> Unit,
    onAppMenuRequested: (InstalledApp, String?) -> Unit,
) {
    val appearance = profile.appearance
    val context = LocalContext.current
    val weather = viewModel.weather.collectAsState()
    val weatherError = viewModel.weatherError.collectAsState()
    val recentlyInstalled = viewModel.recentlyInstalledPackages.collectAsState()
    val upgradeFocus = remember { FocusRequester() }
    // Status shared with PreviewStatusItem: "LOADING" while discovering, "READY" on success,
    // otherwise the failure text.
    val previewState = remember { mutableStateOf("LOADING") }
    val channels = remember { mutableStateOf(emptyList<PreviewChannel>()) }
    // Rebuilt on each composition. If a package name appears twice in apps, the later app wins, as
    // associateBy keeps the last value.
    val visibleByPackage = apps.filter { it.packageName !in profile.hiddenPackages }.associateBy { it.packageName }
    val rows = profile.visibleHomeRows()
    // Tile order follows homeRowPackages, and mapNotNull drops packages missing from the map.
    val rowApps = { row: AppRow -> profile.homeRowPackages(row).mapNotNull(visibleByPackage::get) }
    // Refreshes when the stored city changes. A null city starts no request.
    LaunchedEffect(profile.weatherCity) { profile.weatherCity?.let { viewModel.refreshWeather(it) } }
    val showPreview = appearance.showPreviewChannels && appearance.homeLayoutMode == HomeLayoutMode.ROWS
    // Keyed by the visible package set, so discovery reruns after installs, removals or hide
    // changes. It also reruns when the preview switch or the layout mode changes.
    LaunchedEffect(showPreview, visibleByPackage.keys) {
        if (!showPreview) return@LaunchedEffect
        // Reset first, so a rerun shows loading instead of the last outcome; channels keeps its
        // old list until the new one arrives.
        previewState.value = "LOADING"
        runCatching { PreviewChannelsRepository(context).discover(visibleByPackage.keys) }
            .onSuccess {
                channels.value = it
                previewState.value = "READY"
            }
            .onFailure {
                // Cancellation from the effect restarting or leaving composition must propagate
                // rather than be shown as an error status.
                if (it is CancellationException) throw it
                // An exception without a message falls back to this fixed text.
                previewState.value = it.message ?: "TV preview channels are unavailable."
            }
    }
    if (appearance.homeLayoutMode == HomeLayoutMode.GRID) {
        // A null label becomes an empty title, since each section triple needs a String.
        GridHome(profile, isPro, viewModel, openScreen, onAppMenuRequested, upgradeFocus, weather, weatherError, rows.map { Triple(it.id, homeRowLabel(it, appearance).orEmpty(), rowApps(it)) } +
            if (appearance.showRecentlyInstalled) {
                // The recent section keeps the recent list's order and drops hidden or uninstalled
                // packages, just as the rows do.
                listOf(Triple("recently-installed", stringResource(R.string.core_recently_installed), recentlyInstalled.value.mapNotNull(visibleByPackage::get)))
            } else emptyList())
        // GRID stops here, so none of the list below is built.
        return
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 48.dp, vertical = 27.dp),
        verticalArrangement = Arrangement.spacedBy(22.dp),
    ) {
        item("header") { with(HomeScreenWeatherItem(profile, isPro, openScreen, upgradeFocus, weather, weatherError)) { invoke() } }
        if (appearance.homeLayoutMode == HomeLayoutMode.DOCK) {
            // The dock shows a single row from effectiveDockRow instead of the visible rows.
            val dockRow = profile.effectiveDockRow()
            item(dockRow.id) { RowSectionItem(dockRow, profile, rowApps(dockRow), openScreen, viewModel, onAppMenuRequested).invoke(this) }
            item("dock") { DockActions(appearance, openScreen, viewModel) }
            // Stops building the list, so DOCK gets no preview block, no other rows, no recent
            // section and no action item.
            return@LazyColumn
        }
        // Uses the same clamp as edit home, so both screens put the preview block at the same
        // index.
        val previewAt = profile.previewChannelsPosition.coerceIn(0, rows.size)
        // The extra step lets the preview block sit after the last row; getOrNull returns null
        // there, so no row is added.
        for (index in 0..rows.size) {
            if (showPreview && index == previewAt) {
                item("preview-status") { PreviewStatusItem(channels.value, openScreen, previewState).invoke(this) }
                // The channel items get no key, so Compose keys them by position.
                items(channels.value.size) { PreviewChannelItem(channels.value[it], viewModel).invoke(this) }
            }
            rows.getOrNull(index)?.let { row ->
                item(row.id) { RowSectionItem(row, profile, rowApps(row), openScreen, viewModel, onAppMenuRequested).invoke(this) }
            }
        }
        // Unlike GRID, this section passes the whole recent state and the package map to
        // RecentlyInstalledItem instead of a prepared list.
        if (appearance.showRecentlyInstalled) {
            item("recently-installed") {
                RecentlyInstalledItem(visibleByPackage, profile, viewModel, onAppMenuRequested, openScreen, recentlyInstalled).invoke(this)
            }
        }
        item("actions") { HomeScreenActionItem(profile, openScreen, viewModel).invoke(this) }
    }
}

/** Home as one grid: the header, then each section's title and its tiles, then the quick actions. */
@Composable
private fun GridHome(
    profile: LauncherProfile,
    isPro: Boolean,
    viewModel: LauncherViewModel,
    openScreen: (Screen) -> Unit,
    openMenu: (InstalledApp, String?) -> Unit,
    upgradeFocus: FocusRequester,
    weather: State<WeatherNow?>,
    weatherError: State<String?>,
    sections: List<Triple<String, String, List<InstalledApp>>>,
) {
    // GridCells.Adaptive fits as many columns as the width allows, each at least the profile's
    // tile width.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(profile.appearance.tileSize.widthDp.dp),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 48.dp, vertical = 27.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        horizontalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        // maxLineSpan makes the header fill a whole line whatever the column count.
        item("header", span = { GridItemSpan(maxLineSpan) }) {
            val now = weather.value
            // weather.value is read inside this item, so a weather update recomposes only the
            // header. The city falls back to the profile's while no weather has arrived.
            with(GridHomeHeaderItem(profile, isPro, now?.temperature, now?.city ?: profile.weatherCity, now?.condition, weatherError.value, openScreen, upgradeFocus)) { Item() }
        }
        sections.forEach { (rowId, title, list) ->
            item("title:$rowId", span = { GridItemSpan(maxLineSpan) }) { with(GridHomeSectionItem(title, list, rowId, openScreen)) { Content() } }
            val tile = GridHomeTileContent(list, profile, rowId, viewModel, openMenu)
            // Keys join the row id and package name, so the same app in two sections does not
            // clash.
            items(list.size, key = { "$rowId:${list[it].packageName}" }) { tile(this, it) }
        }
        // Takes a full line so the quick actions never share a line with the last section's tiles.
        item("actions", span = { GridItemSpan(maxLineSpan) }) { with(GridHomeQuickActions(profile, openScreen, viewModel)) { Content() } }
    }
}

/** The dock's action tiles, in the order and choice dockHomeActions gives. */
@Composable
private fun DockActions(appearance: Appearance, openScreen: (Screen) -> Unit, viewModel: LauncherViewModel) {
    Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        appearance.dockHomeActions().forEach { action ->
            SquiffyActionTile(
                title = stringResource(
                    when (action) {
                        DockHomeAction.ALL_APPS -> R.string.nav_all_apps
                        DockHomeAction.EDIT_HOME -> R.string.nav_edit_home
                        DockHomeAction.APP_SETTINGS -> R.string.nav_settings
                        DockHomeAction.TV_SETTINGS -> R.string.core_home_tv_settings
                    },
                ),
                onClick = {
                    when (action) {
                        DockHomeAction.ALL_APPS -> openScreen(Screen.ALL_APPS)
                        DockHomeAction.EDIT_HOME -> openScreen(Screen.EDIT_HOME)
                        DockHomeAction.APP_SETTINGS -> openScreen(Screen.SETTINGS)
                        // Only TV settings goes through the view model instead of the launcher's
                        // own navigation.
                        DockHomeAction.TV_SETTINGS -> viewModel.openFullSettings()
                    }
                },
                modifier = Modifier.width(230.dp),
            )
        }
    }
}
