/*
 * Checks that a TV without Pro meets only the Pro gates on the Device sync and Studio installs
 * screens. Each screen shows its activation notice and not its action, and no request reaches the
 * tvlauncher.example host.
 */
package com.calrerel.tvlauncher.jobs

import com.calrerel.tvlauncher.start.TvHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DeviceSyncJobTest : LauncherJobTest() {
    /**
     * Settings must be open first. The row is scrolled into view before it is selected, because
     * select only finds text that is already on screen.
     */
    private fun openFromSettings(row: String) {
        select("Settings")
        reach(row)
        select(row)
    }

    @Test
    fun freeTvSeesOnlyTheProGate() {
        start()
        select("Upgrade to Pro")
        reach("Device sync")
        select("Device sync")
        waitFor("PRO · Activate Pro on this TV to sync it with the website.")
        assertTrue(texts().none { "REVIEW WEBSITE LAYOUT" in it })
        TvHost.home(controller)
        openFromSettings("CHECK STUDIO INSTALLS")
        waitFor("Activate or validate Pro on this TV to view Studio APK installs.")
        assertTrue(texts().none { "REFRESH" in it })
        // The empty list shows the gated screens sent no request at all to that host, not even a
        // status check.
        assertEquals(emptyList<String>(), stubs.requests.filter { "tvlauncher.example" in it })
    }
}
