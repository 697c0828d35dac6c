package com.calrerel.tvlauncher.model

import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * One launcher profile: the per-person launcher state (favourites, rows,
 * hidden apps, recents, focus memory and appearance).
 *
 * Every field is defaulted so a partial JSON document decodes cleanly.
 */
@Serializable
data class LauncherProfile(
    /** Identity of this profile, a random UUID by default. */
    val id: String = UUID.randomUUID().toString(),
    /** Display name of the profile. */
    val name: String = "Home",
    /** Avatar id; 0 by default. */
    val avatar: Int = 0,
    /** Favourite packages, in the profile's own order. */
    val favouritePackages: List<String> = emptyList(),
    /**
     * Rows shown on the launcher. By default only the two system rows,
     * Favourites followed by Recent.
     */
    val categories: List<AppRow> = listOf(
        AppRow(id = "favourites", title = "FAVOURITES", systemKind = SystemRowKind.FAVOURITES),
        AppRow(id = "recent", title = "RECENT", systemKind = SystemRowKind.RECENT),
    ),
    /** Packages hidden for this profile. */
    val hiddenPackages: List<String> = emptyList(),
    /** Launch history of this profile. */
    val recentPackages: List<String> = emptyList(),
    /** Theme and look of this profile. */
    val appearance: Appearance = Appearance(),
    /** City for the weather widget, or null. */
    val weatherCity: String? = null,
    /** Which utility actions are shown. */
    val utilityActions: UtilityActions = UtilityActions(),
    /** Package of the tile that last held focus; null until one is saved. */
    val lastFocusPackage: String? = null,
    /** Row that had focus when [lastFocusPackage] was saved. */
    val lastFocusRowId: String? = null,
    /** Per-row tile styles. */
    val rowTileStyles: List<RowTileStyle> = emptyList(),
    /** Per-tile overrides. See [TileOverride]. */
    val tileOverrides: List<TileOverride> = emptyList(),
    /** Saved position of the preview-channels row; [Int.MAX_VALUE] by default. */
    val previewChannelsPosition: Int = Int.MAX_VALUE,
)
