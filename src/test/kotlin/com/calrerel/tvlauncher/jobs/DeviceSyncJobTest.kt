package com.calrerel.tvlauncher.jobs

import android.content.Intent
import com.calrerel.tvlauncher.data.LauncherDataStore
import com.calrerel.tvlauncher.start.TvHost
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class DeviceSyncJobTest : LauncherJobTest() {
    private fun openFromSettings(row: String) {
        select("Settings")
        reach(row)
        select(row)
    }

    @Test
    fun proTvReviewsAppliesBacksUpSendsAppsAndInstallsFromStudio() {
        start(pro = true)
        stubs.sync.putLayout("test-token", """{"favourites":["$MUSIC","com.example.absent"],"rows":[],"hiddenAppIds":[],"appSuggestions":[]}""")
        openFromSettings("Device sync")
        reach("Device sync")
        select("Device sync")
        select("REVIEW WEBSITE LAYOUT")
        waitFor("0 rows · 2 favourites · 0 files")
        assertTrue("com.example.absent" in texts())
        select("APPLY TO THIS PROFILE")
        waitFor("1 assigned app(s) were not found on this TV and were skipped.")
        assertEquals(listOf(MUSIC), runBlocking { LauncherDataStore(app).configuration.first().activeProfile().favouritePackages })
        select("BACK UP THIS PROFILE")
        waitFor("This TV's layout was sent to Studio.")
        reach("SEND INSTALLED APPS")
        select("SEND INSTALLED APPS")
        repeat(30) { if ("PUT tvlauncher.example /api/tv/device/installed-apps" !in stubs.requests) TvHost.idle(100) }
        assertTrue(stubs.requests.containsAll(listOf("PUT tvlauncher.example /api/tv/device/sync", "PUT tvlauncher.example /api/tv/device/installed-apps")))

        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val apk = File(app.filesDir, "player.apk").apply { writeBytes(ByteArray(30_000) { it.toByte() }) }
        val player = stubs.studio.queue("test-token", apk, "Player.apk")
        val games = stubs.studio.queue("test-token", apk, "Games.apk")
        TvHost.home(controller)
        openFromSettings("CHECK STUDIO INSTALLS")
        waitFor("2 Studio APK installs pending")
        select("Player.apk")
        select("Verified · select to open Android's installer")
        val installer = started()!!
        assertEquals(Intent.ACTION_VIEW to "application/vnd.android.package-archive", installer.action to installer.type)
        select("DISMISS")
        waitFor("Studio APK install dismissed on this TV.")
        TvHost.idle(300)
        assertEquals("installer_opened" to "dismissed", player.status to games.status)
    }

    @Test
    fun freeTvSeesOnlyTheProGate() {
        start()
        select("Upgrade to Pro")
        reach("Device sync")
        select("Device sync")
        waitFor("PRO · Activate Pro on this TV to sync it with the website.")
        assertTrue(texts().none { "REVIEW WEBSITE LAYOUT" in it })
        TvHost.home(controller)
        openFromSettings("CHECK STUDIO INSTALLS")
        waitFor("Activate or validate Pro on this TV to view Studio APK installs.")
        assertTrue(texts().none { "REFRESH" in it })
        assertEquals(emptyList<String>(), stubs.requests.filter { "tvlauncher.example" in it })
    }

    companion object {
        const val MUSIC = "com.example.tv.music"
    }
}
