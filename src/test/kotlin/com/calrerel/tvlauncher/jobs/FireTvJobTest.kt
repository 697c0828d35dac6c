/*
 * Exercises the Fire TV home and menu redirect: the settings switches, the flags FireTvHomeControl
 * stores, the bound FireHomeRedirectService and the boot path. Tests bind the service through
 * TvHost and feed it front windows. They then read the next started activity to see whether the
 * launcher opened. The update test writes the preferences directly before calling
 * reconcileServiceAfterUpdate. The last test places a Launcher Manager APK that fails the checks
 * and expects the install to be refused. The bound service controller is kept in a field so it can
 * be unbound after each test.
 */
package com.calrerel.tvlauncher.jobs

import android.accessibilityservice.IAccessibilityServiceClient
import android.content.Context
import com.calrerel.tvlauncher.LauncherActivity
import com.calrerel.tvlauncher.firetv.FireHomeRedirectService
import com.calrerel.tvlauncher.firetv.FireTvHomeControl
import com.calrerel.tvlauncher.start.TvHost
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ServiceController

class FireTvJobTest : LauncherJobTest() {
    /**
     * Makes the host a Fire TV before anything else runs; every test here calls it first except
     * the Launcher Manager one.
     */
    private fun fireTv() = TvHost.fireTv(app)

    /**
     * Set by bindService and read by unbindService. It stays null when a test never binds, and
     * then nothing is unbound.
     */
    private var service: ServiceController<FireHomeRedirectService>? = null

    /**
     * Builds the service with Robolectric and keeps its controller for teardown. It returns the
     * client TvHost hands back, which the tests use to report front windows.
     */
    private fun bindService(): IAccessibilityServiceClient =
        TvHost.bind(Robolectric.buildService(FireHomeRedirectService::class.java).also { service = it })

    /**
     * Reports packageName as the front window; the class name defaults to packageName.Main.
     */
    private fun IAccessibilityServiceClient.front(packageName: String, className: String = "$packageName.Main") =
        TvHost.front(this, packageName, className)

    /**
     * Brings from to the front and then Amazon's home activity, the sequence the redirect reacts
     * to. It returns the result of the first call.
     */
    private fun IAccessibilityServiceClient.amazonHome(from: String) = front(from).also { front(AMAZON, "$AMAZON.ui.HomeActivity") }

    /** The host ends the service with its test, as with the process. */
    @After
    fun unbindService() {
        // Unbinds only when this test actually bound a service.
        service?.let(TvHost::unbind)
    }

    /**
     * The !! calls fail with a null pointer if nothing was started, so this also checks that
     * something started.
     */
    private fun assertLauncherStarted() = assertEquals(LauncherActivity::class.java.name, started()!!.component!!.className)

    @Test
    fun switchesStoreTheirStateAndTheServiceAndBootReceiverOpenTheLauncher() {
        fireTv()
        start()
        select("Settings")
        reach("FIRE TV HOME & MENU")
        select("FIRE TV HOME & MENU")
        waitFor("PERMISSION GRANTED")
        select("TVAPPLAUNCHЯ SERVICE")
        waitFor("WAITING")
        assertTrue(FireTvHomeControl.serviceEnabled(app))
        val service = bindService()
        waitFor("SERVICE READY")
        select("HOME BUTTON → TVAPPLAUNCHЯ")
        select("HOLD MENU → TVAPPLAUNCHЯ")
        waitFor("HOME & MENU ON")
        reach("LAUNCH ON BOOT")
        select("LAUNCH ON BOOT")
        // All three switches are stored as on: redirect, menu and launch on boot.
        assertEquals(listOf(true, true, true), listOf(FireTvHomeControl.redirectEnabled(app), FireTvHomeControl.menuEnabled(app), FireTvHomeControl.bootEnabled(app)))

        // Drains every activity started during setup, so the checks below see only what the
        // service and boot start.
        while (started() != null) Unit
        service.amazonHome(from = "com.example.tv.films")
        assertLauncherStarted()
        // A long MENU press opens the launcher, while the short press below starts nothing.
        TvHost.press("MENU", long = true)
        assertLauncherStarted()
        TvHost.press("MENU")
        assertNull(started())
        TvHost.boot(app)
        assertLauncherStarted()
    }

    @Test
    fun serviceLeavesAmazonsOwnWindowsQuickRepeatsAndPausesAlone() {
        fireTv()
        FireTvHomeControl.setRedirect(app, true)
        FireTvHomeControl.setMenu(app, true)
        val service = bindService()
        // Lets 1500 pass before the first redirect. The next Amazon home comes right after it and
        // starts nothing.
        TvHost.idle(1500)
        service.amazonHome(from = "com.example.tv.films")
        assertLauncherStarted()
        service.amazonHome(from = "com.example.tv.music")
        assertNull(started())
        TvHost.idle(1500)
        // Neither this Amazon launcher window nor the redirect while paused starts anything, and
        // the single null check below covers both.
        service.amazonHome(from = "com.amazon.firelauncher")
        FireTvHomeControl.pause(app)
        service.amazonHome(from = "com.example.tv.news")
        assertNull(started())
        // Once the pause is cleared, the same news window brings up the launcher.
        FireTvHomeControl.clearPause(app)
        service.amazonHome(from = "com.example.tv.news")
        assertLauncherStarted()
        // Boot leaves the TV alone unless launch on boot is on.
        TvHost.boot(app)
        assertNull(started())
    }

    @Test
    fun afterAnUpdateTheServiceComesBackOnlyIfTheUserHadLeftItOn() {
        fireTv()
        // As the previous version left it: the user turned it off, then the update.
        val prefs = app.getSharedPreferences("applaunchr_fire_tv", Context.MODE_PRIVATE)
        // Consent off with a stored version leaves the service off after reconciling.
        prefs.edit().putBoolean("service_consent", false).putLong("service_observed_version", 61).commit()
        FireTvHomeControl.reconcileServiceAfterUpdate(app)
        assertFalse(FireTvHomeControl.serviceEnabled(app))
        // The user had it on; the update turned it off.
        prefs.edit().putBoolean("service_consent", true).putLong("service_observed_version", 61).commit()
        FireTvHomeControl.reconcileServiceAfterUpdate(app)
        assertTrue(FireTvHomeControl.serviceEnabled(app))
    }

    @Test
    fun launcherManagerThatIsNotThePinnedFileIsRefused() {
        // A zero-filled file under the expected name, so the download happens but the size or
        // SHA-256 check refuses it.
        File(stubs.apkHost.folder, "Launcher-Manager-ATV-1.0.4.apk").writeBytes(ByteArray(1_458_054))
        start()
        select("Settings")
        reach("LAUNCHER MANAGER")
        select("LAUNCHER MANAGER")
        reach("DOWNLOAD & INSTALL LAUNCHER MANAGER")
        select("DOWNLOAD & INSTALL LAUNCHER MANAGER")
        select("DOWNLOAD & INSTALL")
        reach("Launcher Manager failed the size or SHA-256 check. Nothing was installed.")
        // The recorded GET shows the file was fetched before the check refused it.
        assertTrue("GET apkhost.example /downloads/Launcher-Manager-ATV-1.0.4.apk" in stubs.requests)
        // Nothing reaches an installer, and the updates cache folder is left empty, so the refused
        // download is not kept.
        assertNull(started())
        assertFalse(File(app.cacheDir, "updates").listFiles().orEmpty().any())
    }

    companion object {
        /**
         * Package of the Amazon home activity that amazonHome brings to the front.
         */
        const val AMAZON = "com.amazon.tv.launcher"
    }
}
