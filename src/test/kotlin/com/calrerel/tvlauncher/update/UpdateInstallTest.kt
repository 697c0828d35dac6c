/*
 * Runs the update flow against the stub servers. TvUpdateManager offers an APK whose file name
 * carries a higher version code, then downloads and checks it and starts the package installer
 * from the activity given to onResume. An equal version code is not offered. A download that fails
 * checking is refused, with an error and no installer started, both for the update and for
 * LauncherManagerInstaller.
 */
package com.calrerel.tvlauncher.update

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.calrerel.tvlauncher.stubs.StubServers
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class UpdateInstallTest {
    /**
     * A JUnit rule, so the stub servers are set up around each test.
     */
    @get:Rule val stubs = StubServers()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    init {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // FileProvider keeps the first test's cache folder in a static map; each test has its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Polls done every 20 ms and runs queued main-looper work each time, since background work
     * runs in real time; gives up after 15 seconds.
     */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "Timed out" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Writes 40 000 bytes, where byte i is i*fill truncated to a byte; another fill keeps the name
     * and size but changes the content.
     */
    private fun publish(folder: File, name: String, fill: Int = 1) =
        File(folder, name).apply { writeBytes(ByteArray(40_000) { (it * fill).toByte() }) }

    private fun assertInstallerStarted() {
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        // The APK is handed over through a content URI with this authority rather than a file
        // path.
        assertEquals("com.applaunchr.tvlauncher.updatefiles", intent.data!!.authority)
    }

    @Test
    fun newerUpdateIsOfferedDownloadedCheckedAndHandedToTheInstaller() {
        // The 63 in the name is the version code, above the 62 that the next test passes as
        // current.
        publish(stubs.updates.folder, "tvlauncher-1.3.24-63.apk")
        val manager = TvUpdateManager(app)
        manager.onResume(activity)
        await { manager.state.update != null }
        assertEquals(63, manager.state.update!!.versionCode)
        manager.install()
        await { manager.state.verifiedApk != null }
        assertInstallerStarted()
    }

    @Test
    fun sameVersionCodeIsNotOffered() {
        publish(stubs.updates.folder, "tvlauncher-1.3.23-62.apk")
        assertNull(TvUpdateRepository(app).fetchAvailableUpdate(62))
    }

    @Test
    fun updateWhoseChecksumDiffersIsRefused() {
        val apk = publish(stubs.updates.folder, "tvlauncher-1.3.24-63.apk")
        val manager = TvUpdateManager(app)
        manager.onResume(activity)
        await { manager.state.update != null }
        // Rewrites the same name with fill 3 after the offer, so the download no longer matches
        // what was offered.
        publish(stubs.updates.folder, apk.name, fill = 3)
        manager.install()
        await { manager.state.error != null }
        assertEquals("Downloaded APK checksum verification failed.", manager.state.error)
        assertNull(manager.state.verifiedApk)
        // No verified copy stays in the cache.
        assertFalse(File(app.cacheDir, "updates/verified-tv-update.apk").exists())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun launcherManagerDownloadThatIsNotThePinnedFileIsRefused() {
        publish(stubs.apkHost.folder, "Launcher-Manager-ATV-1.0.4.apk")
        val installer = LauncherManagerInstaller(app)
        installer.onResume(activity)
        installer.install()
        // The download has ended before its error is read.
        await { !installer.state.isDownloading }
        assertEquals("The download size did not match the verified APK.", installer.state.error)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
