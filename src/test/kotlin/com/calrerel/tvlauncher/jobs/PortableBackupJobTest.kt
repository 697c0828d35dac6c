package com.calrerel.tvlauncher.jobs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.calrerel.tvlauncher.data.LauncherDataStore
import com.calrerel.tvlauncher.data.PortableBackupRepository
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PortableBackupJobTest : LauncherJobTest() {
    private fun favourites() = runBlocking { LauncherDataStore(app).configuration.first().activeProfile().favouritePackages }

    private fun setFavourites(packages: List<String>) = runBlocking {
        LauncherDataStore(app).update { config -> config.copy(profiles = config.profiles.map { it.copy(favouritePackages = packages) }) }
    }

    private fun openBackupScreen() {
        reach("Backup and restore")
        select("Backup and restore")
    }

    /** Answers the document picker the screen opened with [uri], as choosing a file there does. */
    private fun pick(uri: Uri) {
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    private fun choose(bytes: ByteArray) {
        val chosen = Uri.parse("content://docs/chosen.zip")
        shadowOf(app.contentResolver).registerInputStream(chosen, ByteArrayInputStream(bytes))
        select("Choose backup file")
        pick(chosen)
    }

    @Test
    fun exportThenPreviewAndRestoreTheFile() {
        setFavourites(listOf(MUSIC))
        start()
        select("Settings")
        openBackupScreen()
        waitFor("1 profiles, 1 apps")
        val file = ByteArrayOutputStream()
        val saved = Uri.parse("content://docs/backup.zip")
        shadowOf(app.contentResolver).registerOutputStream(saved, file)
        select("Export backup")
        pick(saved)
        waitFor("Backup saved")

        // Done, the screen went back to Settings; the setup changes, then the file brings it back.
        setFavourites(emptyList())
        openBackupScreen()
        choose(file.toByteArray())
        waitFor("Backup preview")
        assertEquals(listOf("1 profiles, 0 apps", "1 profiles, 1 apps"), texts().filter { it.startsWith("1 profiles") })
        select("Restore this backup")
        waitFor("Restore complete")
        assertEquals(listOf(MUSIC), favourites())
        assertNotNull(PortableBackupRepository(app).latestSafetyBackup())
    }

    @Test
    fun aFileThatIsNotABackupShowsWhyAndRestoresNothing() {
        setFavourites(listOf(MUSIC))
        start()
        select("Settings")
        openBackupScreen()
        choose("not a backup".toByteArray())
        waitFor("Not a ZIP archive.")
        assertTrue(texts().none { "Backup preview" in it })
        assertTrue("Choose a backup file first" in texts())
        assertEquals(listOf(MUSIC), favourites())
    }

    companion object {
        const val MUSIC = "com.example.tv.music"
    }
}
