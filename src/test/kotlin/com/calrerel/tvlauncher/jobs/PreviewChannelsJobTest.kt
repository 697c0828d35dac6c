/*
 * Grants the TV listings from Settings and returns Home. It checks that each preview channel and
 * its programs appear, and that selecting a program starts its app with the program's link.
 */
package com.calrerel.tvlauncher.jobs

import android.content.ComponentName
import com.calrerel.tvlauncher.start.TvHost
import org.junit.Assert.assertEquals
import org.junit.Test

/** Apps' preview channels on Home (stubs/preview-channels.txt), once Android grants the TV listings. */
class PreviewChannelsJobTest : LauncherJobTest() {
    @Test
    fun settingsAsksForTheListingsAndHomeShowsEachChannelWhoseProgramsOpenTheirApp() {
        start()
        select("Settings")
        select("TV PREVIEW CHANNELS")
        // Grants the permission request the Settings row raised.
        TvHost.allow(controller)
        TvHost.home(controller)
        waitFor("Welcome home.")
        // Scrolls to each channel title and then to each of its programs in order, failing if one
        // never appears.
        mapOf(
            "Films tonight" to listOf("Night Train", "The Lighthouse Keeper", "Paper Moons"),
            "Music live sessions" to listOf("Harbour Session", "Midnight Strings"),
        ).forEach { (channel, programs) -> (listOf(channel) + programs).forEach { reach(it) } }
        select("Midnight Strings")
        val opened = started()!!
        assertEquals("music://play/midnight-strings", opened.dataString)
        assertEquals(ComponentName("com.example.tv.music", "com.example.tv.music.Main"), opened.component)
    }
}
