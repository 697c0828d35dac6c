// The start: runs the launcher in its host, Robolectric, on a TV-sized screen, with the stand-ins of
// stubs/ up and a few apps installed, then plays the remote-control steps given in -Dsteps, writing a
// PNG of the screen and printing its texts after each. See README.md, "Start".
package com.calrerel.tvlauncher.start

import android.content.Intent
import com.calrerel.tvlauncher.LauncherActivity
import com.calrerel.tvlauncher.stubs.StubServers
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w960dp-h540dp-land-television")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LauncherStart {
    @Test
    fun start() {
        val stubs = StubServers().apply { start() }
        val out = File(System.getProperty("shots", "target/start")).absoluteFile.apply { deleteRecursively(); mkdirs() }
        val apps = System.getProperty("apps")?.split(',')?.map { it.substringBefore('=') to it.substringAfter('=') }
            ?: File("stubs/apps.txt").readLines().filter { it.isNotBlank() && !it.startsWith("#") }
                .map { it.substringBefore(' ') to it.substringAfter(' ') }
        val controller = Robolectric.buildActivity(
            LauncherActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),
        )
        apps.forEach { (name, label) -> TvHost.install(controller.get(), name, label) }
        val activity = controller.setup().windowFocusChanged(true).get()
        TvHost.idle(500)
        val steps = System.getProperty("steps").orEmpty().split(' ').filter { it.isNotBlank() }
        println("Screenshots in $out")
        (listOf("START") + steps).forEachIndexed { index, step ->
            when {
                step == "START" -> Unit
                step == "HOME" -> TvHost.home(controller)
                step.startsWith("LONG:") -> TvHost.press(step.removePrefix("LONG:"), long = true)
                step.startsWith("TEXT:") -> TvHost.type(step.removePrefix("TEXT:"))
                else -> TvHost.press(step)
            }
            val shot = File(out, "%02d-%s.png".format(index, step.replace(':', '_')))
            TvHost.screenshot(shot)
            println("== $index $step -> ${shot.name}")
            println(TvHost.texts().joinToString(" | "))
            shadowOf(activity).nextStartedActivity?.let { println("started: $it") }
        }
        stubs.stop()
    }
}
