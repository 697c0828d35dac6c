/*
 * Opens the setup screen twice through an intent extra and checks that it closes both ways: by
 * BACK in round 0 and by the Home intent in round 1.
 */
package com.calrerel.tvlauncher.jobs

import android.content.Intent
import com.calrerel.tvlauncher.start.TvHost
import org.junit.Assert.assertFalse
import org.junit.Test

class ShellJobTest : LauncherJobTest() {
    /**
     * True when any text on screen contains text as a substring.
     */
    private fun shown(text: String) = texts().any { text in it }

    @Test
    fun fireTvSetupRequestOpensItsScreenAndBackOrHomeLeavesIt() {
        start()
        repeat(2) { round ->
            controller.newIntent(Intent().putExtra("open_fire_tv_setup", true))
            waitFor("FIRE TV HOME & MENU")
            if (round == 0) TvHost.press("BACK") else TvHost.home(controller)
            waitFor("Welcome home.")
            assertFalse(shown("FIRE TV HOME & MENU"))
        }
    }
}
