package com.calrerel.tvlauncher.data

import android.app.Application
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.calrerel.tvlauncher.model.Appearance
import com.calrerel.tvlauncher.model.LauncherConfiguration
import com.calrerel.tvlauncher.model.LauncherProfile
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PortableBackupRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val repository = PortableBackupRepository(context)
    private val png = byteArrayOf(137.toByte()) + "PNG\r\n".toByteArray() + ByteArray(26)

    private fun withWallpaper(bytes: ByteArray): LauncherConfiguration {
        val file = File(context.filesDir, "wall.png").apply { writeBytes(bytes) }
        val appearance = Appearance(customWallpaperUri = Uri.fromFile(file).toString())
        return LauncherConfiguration(profiles = listOf(LauncherProfile("default", favouritePackages = listOf("tv.films"), appearance = appearance)))
    }

    private fun export(configuration: LauncherConfiguration): ByteArray = ByteArrayOutputStream().also { output ->
        val uri = Uri.parse("content://docs/backup.zip")
        shadowOf(context.contentResolver).registerOutputStream(uri, output)
        runBlocking { repository.export(uri, configuration) }
    }.toByteArray()

    private fun inspect(archive: ByteArray): PortableBackupPreview {
        val uri = Uri.parse("content://docs/chosen.zip")
        shadowOf(context.contentResolver).registerInputStream(uri, ByteArrayInputStream(archive))
        return runBlocking { repository.inspect(uri) }
    }

    private fun refusal(block: () -> Unit) = assertThrows(Exception::class.java, block).message

    /** The archive with each entry's bytes passed through [change]; an entry it maps to null is left out. */
    private fun rewritten(archive: ByteArray, change: (String, ByteArray) -> ByteArray?): ByteArray = ByteArrayOutputStream().also { output ->
        ZipOutputStream(output).use { zip ->
            ZipInputStream(ByteArrayInputStream(archive)).use { source ->
                generateSequence { source.nextEntry }.forEach { entry ->
                    change(entry.name, source.readBytes())?.let { zip.putNextEntry(ZipEntry(entry.name)); zip.write(it) }
                }
            }
        }
    }.toByteArray()

    @Test
    fun exportedBackupInspectsWithItsProfileAppsAndMedia() {
        val preview = inspect(export(withWallpaper(png)))

        assertEquals(listOf(1, 1, 1), listOf(preview.profiles, preview.apps, preview.assets))
        assertEquals(emptyList<String>(), preview.missingAssets)
    }

    @Test
    fun mediaWhoseBytesDoNotMatchItsTypeIsRefused() {
        assertEquals(true, refusal { export(withWallpaper("plain text, not an image".toByteArray())) }?.startsWith("Unsupported media type"))

        val swapped = rewritten(export(withWallpaper(png))) { name, bytes -> if (name.startsWith("assets/")) "GIF89a-not-a-png".toByteArray() else bytes }
        assertEquals("Unsupported media: assets/1.png", refusal { inspect(swapped) })
    }

    @Test
    fun aBackupWithMissingMediaIsRefusedAndItsStagedCopyDiscarded() {
        val incomplete = rewritten(export(withWallpaper(png))) { name, bytes ->
            when {
                name.startsWith("assets/") -> null
                name == "manifest.json" -> bytes.decodeToString().replace(Regex("\"media\":\\[[^\\]]*\\]"), "\"media\":[]").toByteArray()
                else -> bytes
            }
        }
        val preview = inspect(incomplete)
        assertEquals(listOf("portable:assets/1.png"), preview.missingAssets)

        assertEquals("Backup is incomplete: portable:assets/1.png.", refusal { runBlocking { repository.confirmRestore(preview) } })
        assertFalse(preview.stagedArchive.exists())
    }
}
