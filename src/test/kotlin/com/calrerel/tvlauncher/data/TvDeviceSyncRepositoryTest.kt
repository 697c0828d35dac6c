package com.calrerel.tvlauncher.data

import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.calrerel.tvlauncher.model.AccentStyle
import com.calrerel.tvlauncher.model.AppRow
import com.calrerel.tvlauncher.model.Appearance
import com.calrerel.tvlauncher.model.InstalledApp
import com.calrerel.tvlauncher.model.LauncherProfile
import com.calrerel.tvlauncher.model.RemoteLauncherRow
import com.calrerel.tvlauncher.model.TileSize
import com.calrerel.tvlauncher.stubs.StubServers
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class TvDeviceSyncRepositoryTest {
    @get:Rule val stubs = StubServers()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val licences = TvLicenseRepository(app)
    private val sync = TvDeviceSyncRepository(app, licences)

    @Test
    fun websiteLayoutComesBackAndItsAssetsLandInFiles() {
        licences.storeActiveLicence("tv")
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        val wallpaper = stubs.sync.putAsset("tv", "beach.png", "image/png", png)
        val font = stubs.sync.putAsset("tv", "big.ttf", "font/ttf", ByteArray((10 shl 20) + 1))
        stubs.sync.putLayout("tv", """{"favourites":["a.b"],"rows":[],"hiddenAppIds":[],"appSuggestions":[],
            "wallpaperAssetId":"$wallpaper","fontAssetId":"$font"}""")

        val remote = sync.fetchDeviceSync()
        assertEquals(listOf("a.b"), remote.layout.favourites)
        val assets = sync.materialiseAssets(remote)
        val file = assets.wallpaperFile!!
        assertArrayEquals(png, file.readBytes())
        assertNull(assets.fontFile)
        assertEquals(listOf("big.ttf is larger than 10 MiB and was skipped."), assets.warnings)

        val stray = File(file.parentFile, "old.png").apply { writeBytes(png) }
        assertEquals(1, sync.deleteUnreferencedAssets(setOf(Uri.fromFile(file).toString())))
        assertTrue(file.exists())
        assertFalse(stray.exists())
    }

    @Test
    fun activeProfileBackupRoundTrip() {
        licences.storeActiveLicence("tv")
        val profile = LauncherProfile(
            favouritePackages = listOf("a.b"),
            categories = listOf(AppRow(id = "films", title = "Films", appPackages = listOf("c.d"))),
            appearance = Appearance(accentStyle = AccentStyle.CUSTOM, customAccent = 0xFF123456.toInt(), tileSize = TileSize.LARGE),
        )

        sync.replaceRemoteDeviceProfile(profile)
        val layout = sync.fetchDeviceSync().layout
        assertEquals(listOf("a.b"), layout.favourites)
        assertEquals(listOf(RemoteLauncherRow("films", "Films", listOf("c.d"))), layout.rows)
        assertEquals("#123456", layout.colors?.customAccent)
        assertEquals(TileSize.LARGE, layout.launcherPresentation?.tileSize)
    }

    @Test
    fun websiteBackupIsFoundByItsActivationCode() {
        licences.storeActiveLicence("tv")
        stubs.sync.putBackup("CODE-1", """{"version":1,"config":{"favourites":["x.y"],"rows":[],"hiddenAppIds":[],"appSuggestions":[]}}""")

        assertEquals(listOf("x.y"), sync.fetchWebsiteBackup(" CODE-1 ").config.favourites)
        assertThrows(IOException::class.java) { sync.fetchWebsiteBackup("CODE-2") }
    }

    @Test
    fun installedAppListIsRefusedEmptyThenUploaded() {
        licences.storeActiveLicence("tv")
        val empty = assertThrows(IOException::class.java) { runBlocking { sync.uploadInstalledAppsToStudio() } }
        assertEquals("No launchable apps were found on this TV. Nothing was sent.", empty.message)
        assertEquals(emptyList<String>(), stubs.requests)

        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER),
            ResolveInfo().apply {
                nonLocalizedLabel = "Player"
                activityInfo = ActivityInfo().apply {
                    packageName = "com.example.player"
                    name = "Main"
                    applicationInfo = ApplicationInfo().apply { packageName = "com.example.player" }
                }
            },
        )
        val response = runBlocking { sync.uploadInstalledAppsToStudio() }
        assertEquals(listOf(InstalledApp("com.example.player", "Player")), response.installedApps)
    }

    @Test
    fun recoveryEmailWithABadAddressIsRefusedBeforeAnyRequest() {
        licences.storeActiveLicence("tv")
        assertThrows(IllegalArgumentException::class.java) { sync.requestRecoveryEmail("me@example") }
        assertEquals(emptyList<String>(), stubs.requests)

        assertEquals("pending", sync.requestRecoveryEmail(" me@example.com ").deliveryStatus)
    }

    @Test
    fun withoutATokenSyncAsksToActivateProFirst() {
        val error = assertThrows(IOException::class.java) { sync.fetchDeviceSync() }
        assertEquals("Activate Pro on this TV before syncing website settings.", error.message)
        assertEquals(emptyList<String>(), stubs.requests)
    }
}
