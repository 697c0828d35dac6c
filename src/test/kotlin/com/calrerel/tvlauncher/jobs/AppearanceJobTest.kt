package com.calrerel.tvlauncher.jobs

import com.calrerel.tvlauncher.model.TileSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class AppearanceJobTest : LauncherJobTest() {
    @Test
    fun aToggleAndACycleAreStoredAndFreeMeetsTheProGate() {
        start()
        select("Settings")
        reach("Appearance")
        select("Appearance")
        reach("CLOCK")
        // CLOCK toggles the stored clock setting, which the check below finds off.
        select("CLOCK")
        // Free cycles the tile size between its two sizes only.
        select("Tile size")
        assertEquals(TileSize.LARGE, storedConfig().activeProfile().appearance.tileSize)
        // A second press goes back from LARGE to STANDARD.
        select("Tile size")
        val appearance = storedConfig().activeProfile().appearance
        assertFalse(appearance.showClock)
        assertEquals(TileSize.STANDARD, appearance.tileSize)
        // On a free TV the further options lead to the Pro screen.
        reach("MORE APPEARANCE OPTIONS")
        select("MORE APPEARANCE OPTIONS")
        waitFor("TV Launcher Pro")
    }
}
