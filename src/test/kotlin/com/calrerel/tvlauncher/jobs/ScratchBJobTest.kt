package com.calrerel.tvlauncher.jobs

import com.calrerel.tvlauncher.start.TvHost
import org.junit.Test

class ScratchBJobTest : LauncherJobTest() {
    @Test
    fun look() {
        start()
        select("Settings")
        println("SETTINGS: " + texts() + " windows=" + TvHost.windows().size + " finishing=" + activity.isFinishing + " destroyed=" + activity.isDestroyed)
        TvHost.idle(2000)
        println("SETTINGS2: " + texts() + " windows=" + TvHost.windows().size)
    }
}
