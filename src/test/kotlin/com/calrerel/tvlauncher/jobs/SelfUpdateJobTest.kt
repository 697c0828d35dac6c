/*
 * Places an APK named for version 1.3.24 in the updates folder, starts the launcher, and follows
 * the offer through INSTALL UPDATE to the installer intent. The 40,000-byte APK makes the offer
 * read 40 KB. The installer must get it through the updatefiles content authority, with the cached
 * verified copy equal byte for byte. Without install permission, the unknown-sources screen comes
 * first, and the installer opens once permission is allowed.
 */
package com.calrerel.tvlauncher.jobs

import android.content.Intent
import android.provider.Settings
import com.calrerel.tvlauncher.start.TvHost
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SelfUpdateJobTest : LauncherJobTest() {
    /**
     * Byte i is i cast to Byte, so the pattern wraps every 256 and any changed byte fails the
     * comparison.
     */
    private val apk = ByteArray(40_000) { it.toByte() }

    private fun offerUpdate(installsAllowed: Boolean) {
        // The offer shows 1.3.24, the version in this file name.
        File(stubs.updates.folder, "tvlauncher-1.3.24-63.apk").writeBytes(apk)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(installsAllowed)
        start()
        waitFor("Update available: 1.3.24")
    }

    /** The next activity the app starts within a few seconds. */
    private fun awaitStarted(): Intent {
        // Polls 50 times, idling 100 between checks. The final !! fails with a null pointer if
        // nothing started.
        repeat(50) { started()?.let { return it }; TvHost.idle(100) }
        return started()!!
    }

    private fun assertInstallerGetsTheCheckedApk() = with(awaitStarted()) {
        assertEquals(listOf(Intent.ACTION_VIEW, "application/vnd.android.package-archive", "com.applaunchr.tvlauncher.updatefiles"), listOf(action, type, data!!.authority))
        // The cached copy under updates must equal the bytes served.
        assertArrayEquals(apk, File(app.cacheDir, "updates/verified-tv-update.apk").readBytes())
    }

    @Test
    fun newerVersionIsOfferedInstalledAndPutOffUntilLater() {
        offerUpdate(installsAllowed = true)
        assertTrue("40 KB download" in texts())
        select("INSTALL UPDATE")
        assertInstallerGetsTheCheckedApk()
        // LATER removes the offer at once.
        select("LATER")
        assertTrue(texts().none { "Update available" in it })
        // Back on screen, the launcher does not offer it again before its next check is due.
        controller.pause().resume()
        TvHost.idle(500)
        assertTrue(texts().none { "Update available" in it })
    }

    @Test
    fun withoutInstallPermissionAndroidIsAskedFirstThenTheInstallerOpensOnReturn() {
        offerUpdate(installsAllowed = false)
        select("INSTALL UPDATE")
        // Android's unknown-sources screen for this package is started first.
        with(awaitStarted()) { assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES to "package:com.applaunchr.tvlauncher", action to dataString) }
        waitFor("Android requires your permission before this app can open the update installer.")
        // Allowing the permission on return lets the launcher continue to the installer.
        TvHost.allow(controller)
        assertInstallerGetsTheCheckedApk()
    }
}
