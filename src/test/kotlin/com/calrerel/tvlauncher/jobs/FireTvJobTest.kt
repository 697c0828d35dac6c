package com.calrerel.tvlauncher.jobs

import android.Manifest
import android.accessibilityservice.AccessibilityServiceInfo
import android.accessibilityservice.IAccessibilityServiceClient
import android.accessibilityservice.IAccessibilityServiceConnection
import android.content.Intent
import android.content.pm.PackageManager
import android.view.KeyEvent
import android.view.accessibility.AccessibilityEvent
import com.calrerel.tvlauncher.LauncherActivity
import com.calrerel.tvlauncher.firetv.FireHomeRedirectService
import com.calrerel.tvlauncher.firetv.FireTvHomeControl
import com.calrerel.tvlauncher.start.TvHost
import java.io.File
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

class FireTvJobTest : LauncherJobTest() {
    /** Android binds an enabled accessibility service and hands it a connection; this one keeps nothing. */
    private fun bindService(): IAccessibilityServiceClient {
        val service = Robolectric.buildService(FireHomeRedirectService::class.java).create().get()
        val type = IAccessibilityServiceConnection::class.java
        val connection = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, _ ->
            if (method.name == "getServiceInfo") AccessibilityServiceInfo() else if (method.returnType == Boolean::class.javaPrimitiveType) false else null
        } as IAccessibilityServiceConnection
        return (service.onBind(Intent()) as IAccessibilityServiceClient).apply { init(connection, 1, null) }
    }

    private fun window(packageName: String, className: String) = AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply {
        this.packageName = packageName
        this.className = className
    }

    private fun assertLauncherStarted() = assertEquals(LauncherActivity::class.java.name, started()!!.component!!.className)

    @Test
    fun fireTvSwitchesStoreTheirStateAndTheServiceAndBootReceiverOpenTheLauncher() {
        ShadowBuild.setManufacturer("Amazon")
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS)
        start()
        select("Settings")
        reach("FIRE TV HOME & MENU")
        select("FIRE TV HOME & MENU")
        waitFor("PERMISSION GRANTED")
        select("TVAPPLAUNCHЯ SERVICE")
        waitFor("WAITING")
        assertTrue(FireTvHomeControl.serviceEnabled(app))
        val client = bindService()
        waitFor("SERVICE READY")
        select("HOME BUTTON → TVAPPLAUNCHЯ")
        select("HOLD MENU → TVAPPLAUNCHЯ")
        waitFor("HOME & MENU ON")
        reach("LAUNCH ON BOOT")
        select("LAUNCH ON BOOT")
        assertEquals(listOf(true, true, true), listOf(FireTvHomeControl.redirectEnabled(app), FireTvHomeControl.menuEnabled(app), FireTvHomeControl.bootEnabled(app)))

        while (started() != null) Unit
        client.onAccessibilityEvent(window("com.example.tv.films", "Main"), true)
        client.onAccessibilityEvent(window("com.amazon.tv.launcher", "com.amazon.tv.launcher.ui.HomeActivity"), true)
        TvHost.idle()
        assertLauncherStarted()
        client.onKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 1), 1)
        TvHost.idle()
        assertLauncherStarted()
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        TvHost.idle()
        assertLauncherStarted()
    }

    @Test
    fun launcherManagerThatIsNotThePinnedFileIsRefused() {
        File(stubs.apkHost.folder, "Launcher-Manager-ATV-1.0.4.apk").writeBytes(ByteArray(1_458_054))
        start()
        select("Settings")
        reach("LAUNCHER MANAGER")
        select("LAUNCHER MANAGER")
        reach("DOWNLOAD & INSTALL LAUNCHER MANAGER")
        select("DOWNLOAD & INSTALL LAUNCHER MANAGER")
        select("DOWNLOAD & INSTALL")
        reach("Launcher Manager failed the size or SHA-256 check. Nothing was installed.")
        assertTrue("GET apkhost.example /downloads/Launcher-Manager-ATV-1.0.4.apk" in stubs.requests)
        assertNull(started())
        assertFalse(File(app.cacheDir, "updates").listFiles().orEmpty().any())
    }
}
