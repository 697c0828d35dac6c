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
    fun profilesAreAddedSwitchedRenamedAndDeleted() {
        start(pro = true)
        openProfiles()
        select("ADD PROFILE")
        name("Kids")
        waitFor("Kids")
        assertEquals("Kids", storedConfig().activeProfile().name)
        select("SWITCH TO THIS PROFILE")
        assertEquals("Home", storedConfig().activeProfile().name)
        select("RENAME")
        TvHost.press("MOVE_END")
        name(" & Co")
        select("Delete")
        val config = storedConfig()
        assertEquals(listOf("Home & Co"), config.profiles.map { it.name })
        assertEquals(config.profiles.single().id, config.activeProfileId)
    }

    @Test
    fun freeAddsNoProfileButMeetsTheProGate() {
        start()
        openProfiles()
        select("ADD PROFILE · PRO")
        waitFor("TV Launcher Pro")
        assertEquals(1, storedConfig().profiles.size)
    }
}
