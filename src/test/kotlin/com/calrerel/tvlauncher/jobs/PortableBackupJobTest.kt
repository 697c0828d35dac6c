/*
 * Tests backup export and restore through the Backup and restore screen, with files picked through
 * TvHost. The first test exports with Music as the only favourite, clears favourites, then
 * previews and restores the file. That restore also leaves a safety backup. The second test picks
 * a text file and checks the error and that favourites are untouched. Favourites are read and
 * written directly in LauncherDataStore around the UI steps.
 */
package com.calrerel.tvlauncher.jobs

import com.calrerel.tvlauncher.data.LauncherDataStore
import com.calrerel.tvlauncher.data.PortableBackupRepository
import com.calrerel.tvlauncher.start.TvHost
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PortableBackupJobTest : LauncherJobTest() {
    /**
     * Favourites of the active profile as stored.
     */
    private fun favourites() = runBlocking { LauncherDataStore(app).configuration.first().activeProfile().favouritePackages }

    /**
     * Sets the same favourites on every profile, not only the active one.
     */
    private fun setFavourites(packages: List<String>) = runBlocking {
        LauncherDataStore(app).update { config -> config.copy(profiles = config.profiles.map { it.copy(favouritePackages = packages) }) }
    }

    /**
     * Expects Settings to be open already.
     */
    private fun openBackupScreen() {
        reach("Backup and restore")
        select("Backup and restore")
    }

    /**
     * The button opens the picker, which TvHost answers with file.
     */
    private fun choose(file: File) {
        select("Choose backup file")
        TvHost.pick(activity, file)
    }

    @Test
    fun exportThenPreviewAndRestoreTheFile() {
        setFavourites(listOf(MUSIC))
        start()
        select("Settings")
        openBackupScreen()
        // One profile and one app, matching the single favourite set before start.
        waitFor("1 profiles, 1 apps")
        // Export writes the zip to this picked destination, which the restore later chooses.
        val file = File(app.cacheDir, "picked/backup.zip")
        select("Export backup")
        TvHost.pick(activity, file)
        waitFor("Backup saved")

        // Done, the screen went back to Settings; the setup changes, then the file brings it back.
        setFavourites(emptyList())
        openBackupScreen()
        choose(file)
        waitFor("Backup preview")
        // The preview lists the current setup with 0 apps before the file's setup with 1 app.
        assertEquals(listOf("1 profiles, 0 apps", "1 profiles, 1 apps"), texts().filter { it.startsWith("1 profiles") })
        select("Restore this backup")
        waitFor("Restore complete")
        assertEquals(listOf(MUSIC), favourites())
        // Restoring left a safety backup behind.
        assertNotNull(PortableBackupRepository(app).latestSafetyBackup())
    }

    @Test
    fun aFileThatIsNotABackupShowsWhyAndRestoresNothing() {
        setFavourites(listOf(MUSIC))
        start()
        select("Settings")
        openBackupScreen()
        // A text file named .zip is rejected as not a ZIP archive.
        choose(File(app.cacheDir, "notes.zip").apply { writeText("not a backup") })
        waitFor("Not a ZIP archive.")
        assertTrue(texts().none { "Backup preview" in it })
        // The screen falls back to asking for a file, and no preview is shown.
        assertTrue("Choose a backup file first" in texts())
        assertEquals(listOf(MUSIC), favourites())
    }

    companion object {
        /**
         * Same package as the top-level MUSIC. Inside this class, the unqualified MUSIC resolves
         * to this companion value.
         */
        const val MUSIC = "com.example.tv.music"
    }
}
