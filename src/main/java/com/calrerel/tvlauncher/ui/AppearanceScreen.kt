/*
 * Lays out the appearance settings as a four-column grid of tiles. Each tile is built by its own
 * helper, reads the current Appearance and writes changes through the view model. Settings every
 * user gets come first. The Pro block, which holds the extra styles, the title editors and the
 * accent swatches, is composed only when isPro is true; otherwise a single full-width tile opens
 * the Pro screen. Title editing is shared: editTitle seeds titleDraft and names the target, and
 * the dialog at the end writes the trimmed draft into the matching Appearance field.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.calrerel.tvlauncher.R
import com.calrerel.tvlauncher.model.Appearance
import com.calrerel.tvlauncher.model.HomeLayoutMode
import com.calrerel.tvlauncher.model.RowDensity
import com.calrerel.tvlauncher.model.TileSize
import com.calrerel.tvlauncher.model.TileStyle

/** Colours offered as custom accents: the launcher's own accent shades. */
private val accentSwatches = listOf(
    "BRAND RED" to 0xFFD93732.toInt(), "OCEAN" to 0xFF72C6D0.toInt(), "MINT" to 0xFF86D4B6.toInt(),
    "EMBER" to 0xFFFFA277.toInt(), "VIOLET" to 0xFFBAA1F1.toInt(), "HORIZON" to 0xFFFFBF85.toInt(),
    "SLATE" to 0xFFA5C2D1.toInt(), "WHITE" to 0xFFF0F3F5.toInt(),
)

/**
 * Free settings are always shown; the settings FeaturePolicy keeps for Pro are shown only with
 * Pro, and a Free user gets the tile that leads to activation instead.
 */
@Composable
fun AppearanceScreen(
    appearance: Appearance,
    viewModel: LauncherViewModel,
    isPro: Boolean,
    openProScreen: () -> Unit,
    onBack: () -> Unit,
) {
    // Names the title being edited, or null while the dialog is closed. The three title tiles and
    // the dialog below share it.
    val editingTitle = remember { mutableStateOf<String?>(null) }
    // The dialog's text, seeded by editTitle before the dialog opens.
    val titleDraft = remember { mutableStateOf("") }
    // Lists the active profile's rows that are not hidden, offered as dock choices; empty while
    // the configuration has not loaded.
    val dockChoices = viewModel.configuration.collectAsState().value?.activeProfile()?.categories.orEmpty()
        .filterNot { it.hidden }
    // Four fixed columns; full-line items below span all four.
    LazyVerticalGrid(
        GridCells.Fixed(4),
        Modifier.fillMaxSize(),
        contentPadding = SettingsScreenPadding,
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item(span = fullLine) {
            SettingsScreenHeading(stringResource(R.string.nav_appearance), stringResource(R.string.core_settings_appearance_detail))
        }
        item { AppearanceLayoutModeTile(appearance, viewModel)(this) }
        item { AppearanceDockRowTile(appearance, viewModel, dockChoices)(this) }
        // Tile size and tile style are shown to every user, yet are given isPro.
        item { TileSizeCycleItem(appearance, isPro, viewModel) }
        item { with(TileStyleCycleItem(appearance, isPro, viewModel)) { Content() } }
        item { CornerStyleCycleItem(appearance, viewModel) }
        item { FocusStyleTile(appearance, viewModel)(this) }
        item { FontPresetTile(appearance, viewModel)(this) }
        item { ClockTile(appearance, viewModel)(this) }
        item { WeatherPanelTile(appearance, viewModel)(this) }
        item { with(AppearanceTvInputsItem(appearance, viewModel)) { invoke() } }
        item { AppearanceAllAppsTile(appearance, viewModel)(this) }
        item { with(EditHomeButtonToggle(appearance, viewModel)) { invoke() } }
        item { with(SystemSettingsButtonToggle(appearance, viewModel)) { invoke() } }
        item { with(RecentlyInstalledToggle(appearance, viewModel)) { invoke() } }
        // Pro-only tiles are not composed at all for a Free user.
        if (isPro) {
            item { AppearanceAccentStyleItem(appearance, viewModel)(this) }
            item { with(BackgroundDarknessItem(appearance, viewModel)) { Content() } }
            item { AppearanceRowDensityTile(appearance, viewModel)(this) }
            item { LabelStyleCycleItem(appearance, viewModel) }
            item { with(AppearanceHeaderStyleItem(appearance, viewModel)) { invoke() } }
            item { with(AppearanceBrandingScaleItem(appearance, viewModel)) { invoke() } }
            item { AppearanceArtworkScaleItem(appearance, viewModel)(this) }
            item { FocusIntensityTile(appearance, viewModel)(this) }
            item { with(FocusAnimationItem(appearance, viewModel)) { Content() } }
            item { with(AmbientAppColourItem(appearance, viewModel)) { Content() } }
            item { DateTile(appearance, viewModel)(this) }
            item { BrandingTile(appearance, viewModel)(this) }
            item { with(AppearanceGreetingItem(appearance, viewModel)) { invoke() } }
            item { with(AppearanceRowTitlesItem(appearance, viewModel)) { invoke() } }
            item { AppearanceShowRecentItem(appearance, viewModel)(this) }
            item { AppearanceShowAppIconsItem(appearance, viewModel)(this) }
            item { AppearanceTransparentTilesItem(appearance, viewModel)(this) }
            item { with(AppearanceFavouritesTitleItem(appearance, editingTitle, titleDraft)) { invoke() } }
            item { with(AppearanceGreetingTitleItem(appearance, editingTitle, titleDraft)) { invoke() } }
            item { AppearanceRecentTitleItem(appearance, editingTitle, titleDraft)(this) }
            item(span = fullLine) { AccentColorsSection(appearance) }
            // One item per swatch; the index picks the name and colour from accentSwatches.
            items(accentSwatches.size) { AccentSwatchItem(accentSwatches, appearance, viewModel)(this, it) }
        } else {
            item(span = fullLine) { with(MoreAppearanceOptionsItem(openProScreen)) { Content() } }
        }
        item(span = fullLine) { with(DoneActionItem(onBack)) { Content() } }
    }
    // Read into a local, so the when inside the save lambda works on a non-null value that cannot
    // change under it.
    val target = editingTitle.value
    if (target != null) {
        // Dismissing only clears the target. The draft stays as typed, and editTitle overwrites it
        // before the next edit.
        TextEntryDialog("EDIT TITLE", titleDraft, { editingTitle.value = null }) {
            // An empty title hides that heading on Home.
            val text = titleDraft.value.trim()
            // An unknown target returns the appearance unchanged, so a wrong key saves nothing.
            viewModel.updateAppearance {
                when (target) {
                    "favourites" -> it.copy(favouritesTitle = text)
                    "greeting" -> it.copy(greetingTitle = text)
                    "recent" -> it.copy(recentTitle = text)
                    else -> it
                }
            }
            // Closes the dialog only after the update has been requested.
            editingTitle.value = null
        }
    }
}

/** Opens the title dialog for target ("favourites", "greeting" or "recent"), seeded with its value. */
internal fun editTitle(
    editingTitle: MutableState<String?>,
    titleDraft: MutableState<String>,
    target: String,
    initialValue: String,
) {
    // The draft is written first. Both writes reach the next recomposition together, so the dialog
    // opens already holding initialValue.
    titleDraft.value = initialValue
    editingTitle.value = target
}

/**
 * An exhaustive when over the enum: a new mode will not compile until it has a label here. The
 * same holds for the helpers below.
 */
@Composable
internal fun layoutModeLabel(mode: HomeLayoutMode): String = stringResource(
    when (mode) {
        HomeLayoutMode.ROWS -> R.string.mode_rows
        HomeLayoutMode.GRID -> R.string.mode_grid
        HomeLayoutMode.DOCK -> R.string.mode_dock
    },
)

/**
 * Maps each row density to its label string.
 */
@Composable
internal fun rowDensityLabel(density: RowDensity): String = stringResource(
    when (density) {
        RowDensity.AIRY -> R.string.density_airy
        RowDensity.BALANCED -> R.string.density_balanced
        RowDensity.COMPACT -> R.string.density_compact
    },
)

/**
 * Maps each of the four tile sizes to its label string.
 */
@Composable
internal fun tileSizeLabel(size: TileSize): String = stringResource(
    when (size) {
        TileSize.COMPACT -> R.string.tile_compact
        TileSize.STANDARD -> R.string.tile_standard
        TileSize.LARGE -> R.string.tile_large
        TileSize.CINEMA -> R.string.tile_cinema
    },
)

/**
 * Maps each tile style to its label string.
 */
@Composable
internal fun tileStyleLabel(style: TileStyle): String = stringResource(
    when (style) {
        TileStyle.MINIMAL -> R.string.tile_minimal
        TileStyle.SOFT -> R.string.tile_soft
        TileStyle.GLASS -> R.string.tile_glass
    },
)
