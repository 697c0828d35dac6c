package com.calrerel.tvlauncher.jobs

import com.calrerel.tvlauncher.start.TvHost
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeJobTest : LauncherJobTest() {
    @Test
    fun explore() {
        start()
        println("T0 " + texts())
        TvHost.screenshot(File("/tmp/testsA/h0.png"))
        for ((i, k) in listOf("DPAD_DOWN", "DPAD_DOWN", "DPAD_RIGHT").withIndex()) {
            TvHost.press(k)
            println("T${i + 1} $k " + texts() + " focus=" + activity.window.decorView.findFocus())
            TvHost.screenshot(File("/tmp/testsA/h${i + 1}.png"))
        }
        TvHost.press("DPAD_CENTER")
        println("STARTED " + started())
        TvHost.press("DPAD_CENTER", long = true)
        println("MENU " + texts())
        TvHost.screenshot(File("/tmp/testsA/hm.png"))
    }
}
