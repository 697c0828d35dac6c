/*
 * Drives the wallpaper picker and the slideshow import. A built-in choice is read back from the
 * stored configuration, and a Pro choice must stop at the Pro gate.
 * WallpaperSlideshowImages.import must refuse bad data or URIs with fixed messages and leave
 * nothing behind. openWallpaper selects from the screen that start() shows, so it runs after
 * start().
 */
package com.calrerel.tvlauncher.jobs

import android.net.Uri
import com.calrerel.tvlauncher.data.WallpaperSlideshowImages
import java.io.ByteArrayInputStream
import java.io.File
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class WallpaperJobTest : LauncherJobTest() {
    private fun openWallpaper() {
        select("Settings")
        reach("Wallpaper")
        select("Wallpaper")
    }

    private fun appearance() = storedConfig().activeProfile().appearance

    @Test
    fun aBuiltInWallpaperIsChosen() {
        start()
        openWallpaper()
        select("EMBER")
        select("Apply wallpaper")
        assertEquals("ember", appearance().wallpaperId)
    }

    @Test
    fun aProWallpaperLeadsFreeToTheProGate() {
        start()
        openWallpaper()
        select("AURORA")
        select("Apply wallpaper")
        waitFor("TV Launcher Pro")
        // ocean is still stored, so selecting AURORA on the free tier applied nothing.
        assertEquals("ocean", appearance().wallpaperId)
    }

    @Test
    fun slideshowImportTakesOnlyStillImagesFromThePicker() {
        val resolver = shadowOf(app.contentResolver)
        // Serves bytes under a content URI ending in name, expects import to throw, and returns
        // the exception's message.
        fun refused(name: String, bytes: ByteArray): String? {
            val uri = Uri.parse("content://com.example.photos/$name")
            resolver.registerInputStream(uri, ByteArrayInputStream(bytes))
            return assertThrows(Exception::class.java) { WallpaperSlideshowImages.import(app, uri) }.message
        }
        // Splices an acTL chunk in at byte 33, just after the 8-byte signature and the 25-byte
        // IHDR chunk; acTL is what marks a PNG as animated.
        val animated = PNG.copyOfRange(0, 33) + chunk("acTL", ByteArray(8)) + PNG.copyOfRange(33, PNG.size)
        assertEquals("Animated PNG files are not supported in slideshows.", refused("moving.png", animated))
        assertEquals("Choose a still JPEG, PNG or WebP image (not GIF or video).", refused("cat.gif", "GIF89a".toByteArray() + ByteArray(26)))
        assertEquals("The selected image is empty.", refused("empty.png", ByteArray(0)))
        val file = assertThrows(IllegalArgumentException::class.java) { WallpaperSlideshowImages.import(app, Uri.parse("file:///sdcard/a.png")) }
        assertEquals("Choose an image from the document picker.", file.message)
        // None of the refused imports may leave a file in the slideshow folder.
        assertEquals(emptyList<String>(), File(app.filesDir, "wallpaper-slideshow").list()!!.toList())
    }

    /**
     * Builds a PNG chunk with a 4-byte length, a 4-byte type, the data and a 4-byte CRC field
     * written as 0; acTL with 8 data bytes gives 20 bytes.
     */
    private fun chunk(type: String, data: ByteArray): ByteArray =
        java.nio.ByteBuffer.allocate(12 + data.size).putInt(data.size).put(type.toByteArray()).put(data).putInt(0).array()

    companion object {
        /** A 1x1 PNG. */
        val PNG: ByteArray = Base64.getDecoder()
            .decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
    }
}
