/*
 * Turns on TV inputs through Settings and then Appearance, goes Home, and checks that the stub's
 * inputs are listed and that selecting one starts a view intent for that input.
 */
package com.calrerel.tvlauncher.jobs

import android.content.Intent
import android.media.tv.TvContract
import com.calrerel.tvlauncher.start.TvHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** The TV's inputs on Home (stubs/tv-inputs.txt), opened by the TV app. */
class TvInputsJobTest : LauncherJobTest() {
    @Test
    fun appearanceShowsTheConnectedInputsAndOneOpensInTheTvApp() {
        start()
        select("Settings")
        reach("Appearance")
        select("Appearance")
        reach("TV inputs")
        select("TV inputs")
        TvHost.home(controller)
        waitFor("Welcome home.")
        listOf("Blu-ray player", "Games console", "VCR").forEach { waitFor(it) }
        // Soundbar must not be among the screen texts, unlike the three inputs above.
        assertFalse(texts().any { "Soundbar" in it })
        select("Games console")
        val opened = started()!!
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The data must be the passthrough channel URI built from the input id ending in HW1.
        assertEquals(TvContract.buildChannelUriForPassthroughInput("com.example.tv.inputs/.HdmiInputService/HW1"), opened.data)
    }
}
