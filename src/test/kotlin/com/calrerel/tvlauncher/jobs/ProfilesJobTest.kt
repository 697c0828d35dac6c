/*
 * Renames the single default profile through Settings. It also checks that Free meets a Pro gate
 * instead of adding a second profile.
 */
package com.calrerel.tvlauncher.jobs

import com.calrerel.tvlauncher.start.TvHost
import org.junit.Assert.assertEquals
import org.junit.Test

class ProfilesJobTest : LauncherJobTest() {
    private fun openProfiles() {
        select("Settings")
        reach("Profiles")
        select("Profiles")
    }

    private fun name(text: String) {
        TvHost.type(text)
        select("Save")
    }

    @Test
    fun theOneProfileIsRenamed() {
        start()
        openProfiles()
        select("RENAME")
        TvHost.press("MOVE_END")
        // MOVE_END puts the cursor after the existing name Home, so the typed text is appended,
        // giving Home & Co.
        name(" & Co")
        assertEquals(listOf("Home & Co"), storedConfig().profiles.map { it.name })
    }

    @Test
    fun freeAddsNoProfileButMeetsTheProGate() {
        start()
        openProfiles()
        select("ADD PROFILE · PRO")
        waitFor("TV Launcher Pro")
        // Still one profile after meeting the gate.
        assertEquals(1, storedConfig().profiles.size)
    }
}
