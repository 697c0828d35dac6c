/*
 * Checks the configuration rules as pure functions. sanitized() drops duplicates, caps the
 * profiles and repairs the active profile and the dock row. forTier and restrictFreeMutation undo
 * Pro-only choices on the free tier. The tests also cover the offline grace window, the slide
 * order and the lenient layout-mode serializer.
 */
package com.calrerel.tvlauncher.model

import kotlin.random.Random
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Robolectric runs it too: outside its sandbox, kotlin.random would load Android's Build class from
// android-all and break every later Robolectric test in the JVM.
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ModelRulesTest {
    /**
     * The given rows are the profile's only categories; the dock row defaults to favourites.
     */
    private fun profile(id: String, vararg rows: AppRow, dock: String = "favourites") =
        LauncherProfile(id = id, name = id, categories = rows.toList(), appearance = Appearance(dockRowId = dock))

    @Test
    fun sanitizedDropsDuplicatesThenCapsProfilesAndFallsBack() {
        val row = AppRow(id = "films", title = "Films", appPackages = listOf("a", "a", "b"))
        // The first p0 holds the films row twice, a second p0 follows, then p1 to p7: nine
        // profiles in all.
        val profiles = listOf(profile("p0", row, row.copy(title = "again"))) +
            listOf(profile("p0")) + (1..7).map { profile("p$it") }
        val clean = LauncherConfiguration(activeProfileId = "gone", profiles = profiles).sanitized()

        // The second p0 is dropped and the rest are cut to six, p0 to p5.
        assertEquals((0..5).map { "p$it" }, clean.profiles.map { it.id })
        // gone names no profile, so the active id falls back to p0.
        assertEquals("p0", clean.activeProfileId)
        val rows = clean.profiles[0].categories
        // favourites and recent are put in front of the single films row that is kept, though the
        // profile was built with films only.
        assertEquals(listOf("favourites", "recent", "films"), rows.map { it.id })
        // Package a, listed twice, is kept once in place: a, a, b becomes a, b.
        assertEquals(listOf("a", "b"), rows[2].appPackages)
        // An empty profile list still yields one profile.
        assertEquals(1, LauncherConfiguration(profiles = emptyList()).sanitized().profiles.size)
    }

    @Test
    fun sanitizedKeepsOnlyADockRowThatExists() {
        val shown = AppRow(id = "films", title = "Films")
        fun dockOf(vararg rows: AppRow, dock: String, showRecent: Boolean = true) =
            LauncherConfiguration(
                activeProfileId = "p",
                profiles = listOf(profile("p", *rows, dock = dock).let {
                    it.copy(appearance = it.appearance.copy(showRecent = showRecent))
                }),
            ).sanitized().activeProfile().appearance.dockRowId

        assertEquals("films", dockOf(shown, dock = "films"))
        // A hidden row cannot be the dock, so it falls back to favourites.
        assertEquals("favourites", dockOf(shown.copy(hidden = true), dock = "films"))
        assertEquals("favourites", dockOf(dock = "missing"))
        assertEquals("recent", dockOf(dock = "recent"))
        // recent is a valid dock only while showRecent is true.
        assertEquals("favourites", dockOf(dock = "recent", showRecent = false))
    }

    @Test
    fun freeTierKeepsFreeChoicesAndResetsProOnes() {
        val pro = Appearance(wallpaperId = "aurora", tileSize = TileSize.COMPACT, showDate = true)
        val free = pro.forTier(isPro = false)
        assertEquals(Appearance().wallpaperId, free.wallpaperId)
        assertEquals(TileSize.STANDARD, free.tileSize)
        assertFalse(free.showDate)
        assertEquals(pro, pro.forTier(isPro = true))
        assertTrue(mayUseWallpaper("ember", isPro = false))
        assertFalse(mayUseWallpaper("aurora", isPro = false))

        val previous = Appearance(showDate = false)
        val edited = previous.copy(wallpaperId = "slate", showDate = true, tileSize = TileSize.LARGE)
        // Compared with previous, the free choices (wallpaper slate, LARGE tiles) stay, and the
        // Pro-only showDate change is undone.
        val kept = edited.restrictFreeMutation(previous)
        assertEquals("slate", kept.wallpaperId)
        assertEquals(TileSize.LARGE, kept.tileSize)
        assertFalse(kept.showDate)

        val rows = (1..5).map { AppRow(id = "r$it", title = "R$it") }
        val config = LauncherConfiguration(
            activeProfileId = "b",
            profiles = listOf(profile("a"), LauncherProfile(id = "b", categories = LauncherProfile().categories + rows)),
        ).forTier(isPro = false)
        assertEquals(listOf("b"), config.profiles.map { it.id })
        // Only the active profile b remains; its five user rows are cut to the cap, plus
        // favourites and recent.
        assertEquals(2 + MAX_FREE_USER_CATEGORIES, config.activeProfile().categories.size)
    }

    @Test
    fun offlineGraceEndsThirtyDaysAfterAnActiveCheck() {
        // The window includes its end: exactly PRO_OFFLINE_GRACE_MS after the check still counts,
        // 1 ms later does not.
        assertTrue(isWithinProOfflineGrace(true, 1_000, 1_000 + PRO_OFFLINE_GRACE_MS))
        assertFalse(isWithinProOfflineGrace(true, 1_000, 1_001 + PRO_OFFLINE_GRACE_MS))
        assertFalse(isWithinProOfflineGrace(false, 1_000, 2_000))
        // A current time earlier than the check time gives no grace.
        assertFalse(isWithinProOfflineGrace(true, 5_000, 4_000))
    }

    @Test
    fun slideOrderShowsEverySlideOnceBeforeRepeating() {
        assertEquals(listOf(0, 1, 2, 0), WallpaperSlideOrder(3, shuffle = false, random = Random(1)).let { o -> List(4) { o.next() } })
        val order = WallpaperSlideOrder(5, shuffle = true, random = Random(7))
        val shown = List(50) { order.next() }
        // With shuffle, each block of five holds every index once, and no index follows itself,
        // even across blocks.
        shown.chunked(5).forEach { assertEquals((0..4).toSet(), it.toSet()) }
        shown.zipWithNext().forEach { (a, b) -> assertNotEquals(a, b) }
    }

    @Test
    fun layoutModeDecodesUnknownNamesAsRows() {
        val json = Json
        assertEquals("\"DOCK\"", json.encodeToString(HomeLayoutModeSerializer, HomeLayoutMode.DOCK))
        assertEquals(HomeLayoutMode.GRID, json.decodeFromString(HomeLayoutModeSerializer, "\"GRID\""))
        // Names match case exactly, so lowercase grid decodes to ROWS, as an unknown name does.
        assertEquals(HomeLayoutMode.ROWS, json.decodeFromString(HomeLayoutModeSerializer, "\"grid\""))
        assertEquals(HomeLayoutMode.ROWS, json.decodeFromString(HomeLayoutModeSerializer, "\"CAROUSEL\""))
    }
}
