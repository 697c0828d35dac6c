package com.calrerel.tvlauncher.jobs

import com.calrerel.tvlauncher.start.TvHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class AllAppsJobTest : LauncherJobTest() {
    @Test
    fun gridSearchesWithItsCountAndOpensHiddenApps() {
        // With News hidden, the grid counts two of the three installed apps.
        seed { it.copy(hiddenPackages = listOf(NEWS)) }
        start()
        select("All apps")
        waitFor("2 apps")
        assertEquals(listOf("Films", "Music"), texts().filter { it in APPS.values })
        select("Search apps")
        TvHost.type("mu")
        // The count follows the query: "mu" matches only Music.
        waitFor("1 results for “mu”")
        assertEquals(listOf("Music"), texts().filter { it in APPS.values })
        // Hidden apps stay reachable from the grid through the hidden count.
        select("1 hidden")
        waitFor("HIDDEN APPS")
        assertEquals(listOf("News"), texts().filter { it in APPS.values })
    }

    @Test
    fun aSearchThatFindsNothingOffersToClearIt() {
        start()
        select("All apps")
        select("Search apps")
        TvHost.type("zz")
        waitFor("0 results for “zz”")
        select("Clear search")
        waitFor("3 apps")
        // Clearing brings back all three apps and drops the empty-result message.
        assertFalse(texts().any { "No apps found" in it })
    }
}
