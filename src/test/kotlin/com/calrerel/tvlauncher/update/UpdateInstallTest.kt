package com.calrerel.tvlauncher.update

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.calrerel.tvlauncher.data.StoredLicense
import com.calrerel.tvlauncher.data.TvLicenseRepository
import com.calrerel.tvlauncher.stubs.StubServers
import java.io.File
import java.security.KeyStore
import javax.crypto.Cipher
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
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
    @get:Rule val stubs = StubServers()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    init {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // FileProvider keeps the first test's cache folder in a static map; each test has its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "Timed out" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun publish(folder: File, name: String, fill: Int = 1) =
        File(folder, name).apply { writeBytes(ByteArray(40_000) { (it * fill).toByte() }) }

    private fun assertInstallerStarted() {
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("com.applaunchr.tvlauncher.updatefiles", intent.data!!.authority)
    }

    @Test
    fun newerUpdateIsOfferedDownloadedCheckedAndHandedToTheInstaller() {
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
        publish(stubs.updates.folder, apk.name, fill = 3)
        manager.install()
        await { manager.state.error != null }
        assertEquals("Downloaded APK checksum verification failed.", manager.state.error)
        assertNull(manager.state.verifiedApk)
        assertFalse(File(app.cacheDir, "updates/verified-tv-update.apk").exists())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun studioQueueIsListedDownloadedOpenedAndDismissed() {
        // Pro as the licence repository stores it after a validation; the licence stand-in grants none.
        TvLicenseRepository(app).deviceId()
        val key = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }.getKey("tvapplaunchr.license.v1", null)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding").apply { init(Cipher.ENCRYPT_MODE, key) }
        val stored = StoredLicense("tv", licenseToken = "tv-token", lastValidatedAt = System.currentTimeMillis(), lastServerActive = true)
        File(app.filesDir, "tv-license.enc").writeBytes(cipher.iv + cipher.doFinal(Json.encodeToString(stored).toByteArray()))
        val folder = File(app.filesDir, "studio").apply { mkdirs() }
        val opened = stubs.studio.queue("tv-token", publish(folder, "player.apk"), "Player.apk")
        val dismissed = stubs.studio.queue("tv-token", publish(folder, "games.apk", fill = 5), "Games.apk")

        val manager = TvApkInstallManager(app)
        manager.onResume(activity)
        manager.loadPending(true)
        await { !manager.state.isLoading }
        assertEquals(listOf("Player.apk", "Games.apk"), manager.state.installs.map { it.name })
        val install = manager.state.installs[0]
        manager.download(install)
        await { manager.state.verifiedApk != null }
        manager.openInstaller(install)
        assertInstallerStarted()
        manager.dismiss(manager.state.installs.single())
        await { opened.status != null && dismissed.status != null }
        assertEquals("installer_opened", opened.status)
        assertEquals("dismissed", dismissed.status)
    }

    @Test
    fun launcherManagerDownloadThatIsNotThePinnedFileIsRefused() {
        publish(stubs.apkHost.folder, "Launcher-Manager-ATV-1.0.4.apk")
        val installer = LauncherManagerInstaller(app)
        installer.onResume(activity)
        installer.install()
        await { !installer.state.isDownloading }
        assertEquals("The download size did not match the verified APK.", installer.state.error)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
