/*
 * Checks three rules. First, how a remote layout merges into the active profile, keeping only
 * installed apps and matching rows by id. Second, how withRemoteAppearance honours AppearanceApply
 * and drops slides that have no local file. Third, how a tile's style override layers over its row
 * style and is dropped once its app leaves the row.
 */
package com.calrerel.tvlauncher.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class RemoteLayoutRulesTest {
    /**
     * Each layout hides h and suggests tv, then sug twice, so hidden and missing packages can be
     * checked.
     */
    private fun layout(rows: List<RemoteLauncherRow> = emptyList(), favourites: List<String> = emptyList()) =
        RemoteLauncherLayout(favourites = favourites, rows = rows, hiddenAppIds = listOf("h"), appSuggestions = listOf("tv", "sug", "sug"))

    @Test
    fun mergeSkipsMissingAppsKeepsUnnamedRowsAndTouchesOnlyTheActiveProfile() {
        val rows = listOf("films", "old", "local").map { AppRow(id = it, title = it, appPackages = listOf("x")) }
        val other = LauncherProfile(id = "b")
        val config = LauncherConfiguration(activeProfileId = "a", profiles = listOf(LauncherProfile(id = "a", categories = LauncherProfile().categories + rows), other))
        // Remote films lists tv and the uninstalled gone, news is new, and old and favourites are
        // marked deleted.
        val remote = layout(listOf(RemoteLauncherRow("films", "FILMS", listOf("tv", "gone")), RemoteLauncherRow("news", "NEWS", listOf("tv"))), listOf("gone", "tv"))
            .copy(deletedRowIds = listOf("old", "favourites"))

        // Only tv and x count as installed.
        val merge = config.mergeRemoteLayout(remote, setOf("tv", "x"))
        val active = merge.configuration.activeProfile()
        assertEquals(listOf("tv"), active.favouritePackages)
        // old is removed but favourites survives its delete mark; local, absent from the remote,
        // stays; news is appended last.
        assertEquals(listOf("favourites", "recent", "films", "local", "news"), active.categories.map { it.id })
        // films takes the remote list without the uninstalled gone.
        assertEquals(listOf("tv"), active.categories[2].appPackages)
        assertEquals(listOf("x"), active.categories[3].appPackages)
        assertEquals(listOf("h"), active.hiddenPackages)
        // tv is installed, so only sug is missing, once although it is listed twice.
        assertEquals(listOf("sug"), merge.missingSuggestedPackages)
        // The inactive profile b comes through unchanged.
        assertEquals(other, merge.configuration.profiles[1])
    }

    @Test
    fun remoteAppearanceHonoursAppearanceApplyAndSkipsSlidesNotDownloaded() {
        val id1 = "00000000-0000-0000-0000-000000000001"
        val remote = layout().copy(
            colors = RemoteLauncherColors(AccentStyle.BRAND_RED),
            appearanceApply = AppearanceApply(colors = false),
            launcherPresentation = RemoteLauncherPresentation(showClock = false),
            wallpaperSlideshow = RemoteWallpaperSlideshow(listOf(id1, id1.replace('1', '2')), 60, true, WallpaperSlideTransition.CUT),
            wallpaperSlideshowPresent = true,
        )
        val applied = Appearance().withRemoteAppearance(remote, "file:///w.jpg", null, mapOf(id1 to "file:///s1.jpg"))
        // colors = false keeps the local accent style, although the remote sends BRAND_RED.
        assertEquals(Appearance().accentStyle, applied.accentStyle)
        assertEquals(false, applied.showClock)
        assertEquals("custom" to "file:///w.jpg", applied.wallpaperId to applied.customWallpaperUri)
        // Only id1 has a downloaded file in the map, so the second slide is dropped.
        assertEquals(listOf(WallpaperSlide(id1, "file:///s1.jpg")), applied.wallpaperSlideshow?.slides)
        assertNull(Appearance().withRemoteAppearance(remote.copy(appearanceApply = AppearanceApply(wallpaper = false)), "file:///w.jpg", null, emptyMap()).customWallpaperUri)
    }

    @Test
    fun tileOverrideWinsOverItsRowStyleAndLeavesWithItsApp() {
        val profile = LauncherProfile(
            favouritePackages = listOf("a"),
            rowTileStyles = listOf(RowTileStyle("favourites", AppBoxStyle("#000000", "#FFFFFF")), RowTileStyle("gone", AppBoxStyle())),
            tileOverrides = listOf(TileOverride("favourites", "a", AppBoxStyle(textColor = "#111111"))),
        )
        // The override sets only the text colour; the background still comes from the row style.
        assertEquals(AppBoxStyle("#000000", "#111111"), profile.effectiveTileStyle("favourites", "a"))
        assertEquals(AppBoxStyle("#000000", "#FFFFFF"), profile.effectiveTileStyle("favourites", "b"))
        // a leaves favourites, so its override goes, and the style for the missing row gone goes
        // too.
        val moved = profile.copy(favouritePackages = listOf("b")).withCurrentPlacementStyles()
        assertEquals(listOf("favourites"), moved.rowTileStyles.map { it.rowId })
        assertEquals(emptyList<TileOverride>(), moved.tileOverrides)
    }
}
