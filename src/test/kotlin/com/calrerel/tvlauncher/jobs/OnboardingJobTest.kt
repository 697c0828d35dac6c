/*
 * Runs onboarding with the store not yet onboarded and picks Music as the only favourite. It then
 * checks that Home lists Music under Favourites and no longer shows the welcome.
 */
package com.calrerel.tvlauncher.jobs

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class OnboardingJobTest : LauncherJobTest() {
    @Test
    fun firstStartChoosesFavouritesThenHomeShowsThem() {
        start(onboarded = false)
        waitFor("Welcome to your TV launcher")
        select("Choose favourites")
        select("Music")
        select("DONE (1)")
        select("Get started")
        waitFor("Welcome home.")
        // The four texts from Favourites on are the row title, the single letter M shown for the
        // tile, its label, and the next row, Recent.
        assertEquals(listOf("Favourites", "M", "Music", "Recent"), texts().dropWhile { it != "Favourites" }.take(4))
        assertFalse(texts().any { "Welcome to your TV launcher" in it })
    }
}
