/*
 * Checks three wallpaper helpers. managedWallpaperFile accepts only file URIs that resolve inside
 * tv-sync-assets. wallpaperDecodePlan crops the image to the screen's shape and picks a sample
 * size. wallpaperVideoAction maps lifecycle events to preparing or releasing the player.
 */
package com.calrerel.tvlauncher.ui

import android.app.Application
import android.net.Uri
import androidx.compose.ui.unit.IntSize
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class WallpaperRulesTest {
    @Test
    fun onlyFilesInTheManagedFolderAreRead() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val inside = File(app.filesDir, "tv-sync-assets/portable-1/wall.mp4").apply { parentFile!!.mkdirs(); writeText("x") }
        val outside = File(app.filesDir, "other.jpg").apply { writeText("x") }
        assertEquals(inside.canonicalFile, managedWallpaperFile(app, Uri.fromFile(inside)))
        assertNull(managedWallpaperFile(app, Uri.fromFile(outside)))
        // The .. escapes the folder, so the file is refused although it exists.
        assertNull(managedWallpaperFile(app, Uri.parse("file://${app.filesDir}/tv-sync-assets/../other.jpg")))
        assertNull(managedWallpaperFile(app, Uri.parse("content://media/external/images/1")))
    }

    @Test
    fun wallpaperIsCroppedToTheScreenAndSampledByPowersOfTwo() {
        // 4000x2000 is wider than 16:9, so the kept width is 2000*1920/1080 = 3555, centred at x =
        // (4000-3555)/2 = 222.
        assertEquals(WallpaperDecodePlan(222, 0, 3555, 2000, 1), wallpaperDecodePlan(4000, 2000, IntSize(1920, 1080)))
        // 8000x4500 is already 16:9, so nothing is cropped; it is about 4.2 screen widths wide and
        // is sampled by 4.
        assertEquals(WallpaperDecodePlan(0, 0, 8000, 4500, 4), wallpaperDecodePlan(8000, 4500, IntSize(1920, 1080)))
        // Not measured yet: treated as 1920 x 1080.
        assertEquals(WallpaperDecodePlan(0, 1219, 1000, 562, 1), wallpaperDecodePlan(1000, 3000, IntSize.Zero))
    }

    @Test
    fun videoPlaysOnlyWhileResumed() {
        assertEquals(WallpaperVideoAction.PREPARE, wallpaperVideoAction(Lifecycle.Event.ON_RESUME, hasPlayer = false))
        assertEquals(WallpaperVideoAction.NONE, wallpaperVideoAction(Lifecycle.Event.ON_RESUME, hasPlayer = true))
        assertEquals(WallpaperVideoAction.RELEASE, wallpaperVideoAction(Lifecycle.Event.ON_PAUSE, hasPlayer = true))
        // A pause with no player to release does nothing.
        assertEquals(WallpaperVideoAction.NONE, wallpaperVideoAction(Lifecycle.Event.ON_PAUSE, hasPlayer = false))
    }
}
