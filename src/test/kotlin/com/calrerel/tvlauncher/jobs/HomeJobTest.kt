/*
 * Drives the home screen with the remote and the long-press app menu, then checks launches and the
 * stored favourites, row apps and hidden list. It also checks that a failed launch is still
 * recorded as recent. On Free, a fourth user row keeps its apps but refuses moves. The shared
 * helpers at the end read the view model from the activity and read the stored active profile.
 * They also change that profile through LauncherDataStore, either before the launcher starts or
 * while it runs.
 */
package com.calrerel.tvlauncher.jobs

import android.content.ComponentName
import android.provider.Settings
import androidx.lifecycle.ViewModelProvider
import com.calrerel.tvlauncher.data.LauncherDataStore
import com.calrerel.tvlauncher.model.AppRow
import com.calrerel.tvlauncher.model.LauncherProfile
import com.calrerel.tvlauncher.start.TvHost
import com.calrerel.tvlauncher.ui.LauncherViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class HomeJobTest : LauncherJobTest() {
    @Test
    fun remoteOpensAnAppAndTheAppMenuChangesTheHome() {
        // Favourites start as Films then Music, and a KIDS row holds News and Sport. Sport is
        // installed only by this test.
        seed { it.copy(favouritePackages = listOf(FILMS, MUSIC), categories = it.categories + AppRow(id = "kids", title = "KIDS", appPackages = listOf(NEWS, SPORT))) }
        start(APPS + (SPORT to "Sport"))
        // From the top bar down over Recent's empty row, then left onto the last favourite.
        TvHost.press("DPAD_DOWN")
        TvHost.press("DPAD_LEFT")
        TvHost.press("DPAD_CENTER")
        assertEquals(ComponentName(MUSIC, "$MUSIC.Main"), started()!!.component)
        // Held, the same key opens the app's menu and its release presses nothing in it.
        TvHost.press("DPAD_CENTER", long = true)
        assertNull(started())
        // Moves Music ahead of Films among the favourites.
        select("MOVE LEFT")
        select("APP INFO")
        // APP INFO starts the system app details screen with a package: URI for Music.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS to "package:$MUSIC", started()!!.run { action to dataString })
        reach("KIDS")
        select("News", long = true)
        select("ADD TO FAVOURITES")
        select("Sport", long = true)
        // Takes Sport out of KIDS, leaving only News there.
        select("REMOVE FROM KIDS")
        select("Films", long = true)
        select("HIDE APP")
        // Music moved ahead of Films and News was appended. Hiding Films also dropped it from
        // favourites, leaving Music then News.
        with(stored()) {
            assertEquals(listOf(MUSIC, NEWS), favouritePackages)
            assertEquals(listOf(NEWS), categories.first { it.id == "kids" }.appPackages)
            assertEquals(listOf(FILMS), hiddenPackages)
        }
        assertFalse(texts().any { "Films" in it })
    }

    @Test
    fun anAppThatWillNotStartIsStillRecordedAndReported() {
        start()
        // The package is not installed, so the start fails.
        model().launchApp("com.example.tv.gone")
        waitFor("Unable to open this app.")
        // Recent is written even though the launch failed.
        assertEquals(listOf("com.example.tv.gone"), stored().recentPackages)
        assertNull(started())
    }

    @Test
    fun onFreeRowsPastTheThirdKeepTheirAppsAndLockThem() {
        // Four user rows, r1 to r4, each holding News; on Free only the first three are open.
        val rows = (1..4).map { AppRow(id = "r$it", title = "ROW $it", appPackages = listOf(NEWS)) }
        seed { it.copy(categories = it.categories + rows) }
        start()
        // Hiding News empties the three open rows, but the locked fourth keeps it. drop(2) skips
        // the two rows the profile held before the seed.
        model().hideApp(NEWS)
        TvHost.idle(300)
        assertEquals(listOf(emptyList(), emptyList(), emptyList(), listOf(NEWS)), stored().categories.drop(2).map { it.appPackages })
        // Moving News out of the locked row is refused with a message, and the app stays in the
        // last row.
        model().moveAppToRow(NEWS, "r1")
        waitFor("This app is assigned to a Pro-only category. Activate Pro to move it.")
        assertEquals(listOf(NEWS), stored().categories.last().appPackages)
    }
}

/**
 * Test app packages: Films, Music and News match LauncherJobTest.APPS, and Sport is installed only
 * where a test adds it.
 */
const val FILMS = "com.example.tv.films"
const val MUSIC = "com.example.tv.music"
const val NEWS = "com.example.tv.news"
const val SPORT = "com.example.tv.sport"

/** The launcher's view model, as LauncherActivity holds it. */
internal fun LauncherJobTest.model(): LauncherViewModel = ViewModelProvider(activity)[LauncherViewModel::class.java]

/** The active profile as the store holds it. */
internal fun LauncherJobTest.stored(): LauncherProfile = runBlocking { LauncherDataStore(app).configuration.first().activeProfile() }

/** Changes the active profile in the store, before the launcher starts or under it. */
internal fun LauncherJobTest.seed(change: (LauncherProfile) -> LauncherProfile) = runBlocking {
    // Only the active profile goes through change; every other profile is kept as it was.
    LauncherDataStore(app).update { c -> c.copy(profiles = c.profiles.map { if (it.id == c.activeProfile().id) change(it) else it }) }
}
