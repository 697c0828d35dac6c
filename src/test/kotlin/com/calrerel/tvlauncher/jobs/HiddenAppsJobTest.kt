/*
 * Seeds News and Films as hidden, then checks that the Hidden apps screen lists them by label.
 * Selecting one unhides it, and SHOW ALL unhides the rest.
 */
package com.calrerel.tvlauncher.jobs

import org.junit.Assert.assertEquals
import org.junit.Test

class HiddenAppsJobTest : LauncherJobTest() {
    @Test
    fun restoresOneHiddenAppThenAll() {
        seed { it.copy(hiddenPackages = listOf(NEWS, FILMS)) }
        start()
        select("Settings")
        reach("Hidden apps")
        select("Hidden apps")
        waitFor("HIDDEN APPS")
        // Labels come in Films, News order, although the seed lists News first.
        assertEquals(listOf("Films", "News"), texts().filter { it in APPS.values })
        select("Films")
        assertEquals(listOf(NEWS), stored().hiddenPackages)
        select("SHOW ALL")
        assertEquals(emptyList<String>(), stored().hiddenPackages)
        assertEquals(emptyList<String>(), texts().filter { it in APPS.values })
    }
}
