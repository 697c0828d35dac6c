package com.calrerel.tvlauncher.jobs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.calrerel.tvlauncher.data.LauncherDataStore
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PortableBackupJobTest : LauncherJobTest() {
    private fun favourites() = runBlocking { LauncherDataStore(app).configuration.first().activeProfile().favouritePackages }

    private fun setFavourites(packages: List<String>) = runBlocking {
        LauncherDataStore(app).update { config -> config.copy(profiles = config.profiles.map { it.copy(favouritePackages = packages) }) }
    }

    /** Answers the document picker the screen opened with [uri], as the user choosing a file does. */
    private fun pick(uri: Uri) {
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test
    fun exportThenPreviewAndRestoreTheFile() {
        setFavourites(listOf("com.example.tv.music"))
        start()
        select("Settings")
        reach("Backup and restore")
        select("Backup and restore")
        waitFor("1 profiles, 1 apps")
        val file = ByteArrayOutputStream()
        val saved = Uri.parse("content://docs/backup.zip")
        shadowOf(app.contentResolver).registerOutputStream(saved, file)
        select("Export backup")
        pick(saved)
        waitFor("Backup saved")
        println("T1 " + texts())

        // Done, the screen goes back to Settings.
        setFavourites(emptyList())
        reach("Backup and restore")
        select("Backup and restore")
        val chosen = Uri.parse("content://docs/chosen.zip")
        shadowOf(app.contentResolver).registerInputStream(chosen, ByteArrayInputStream(file.toByteArray()))
        select("Choose backup file")
        pick(chosen)
        waitFor("Backup preview")
        println("T2 " + texts())
        select("Restore this backup")
        waitFor("Restore complete")
        println("T3 " + texts())
        assertEquals(listOf("com.example.tv.music"), favourites())
    }
}
