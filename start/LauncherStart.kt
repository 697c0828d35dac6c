// The start: runs the launcher in its host, Robolectric, on a TV-sized screen, with the stand-ins of
// stubs/ up and a few apps installed, then plays the remote-control steps given in -Dsteps, writing a
// PNG of the screen and printing its texts after each. See README.md, "Start".
package com.calrerel.tvlauncher.start

import android.content.Intent
import android.accessibilityservice.IAccessibilityServiceClient
import com.calrerel.tvlauncher.LauncherActivity
import com.calrerel.tvlauncher.firetv.FireHomeRedirectService
import com.calrerel.tvlauncher.firetv.FireTvHomeControl
import com.calrerel.tvlauncher.stubs.StubServers
import com.calrerel.tvlauncher.stubs.TvDeviceStubs
import java.io.File
import java.nio.file.Files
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
        // -Dfiles: a folder whose updates/ and apkhost/ the two stand-ins serve.
        val files = System.getProperty("files")?.let { File(it).absoluteFile } ?: Files.createTempDirectory("stubs").toFile()
        val stubs = StubServers(files).apply { start() }
        val out = File(System.getProperty("shots", "target/start")).absoluteFile.apply { deleteRecursively(); mkdirs() }
        // -Dapps takes "package=Label" pairs separated by commas. Otherwise each stubs/apps.txt
        // line is "package Label" split at the first space, so a label may hold spaces; blank
        // lines and lines starting with # are skipped.
        val apps = System.getProperty("apps")?.split(',')?.map { it.substringBefore('=') to it.substringAfter('=') }
            ?: File("stubs/apps.txt").readLines().filter { it.isNotBlank() && !it.startsWith("#") }
                .map { it.substringBefore(' ') to it.substringAfter(' ') }
        val controller = Robolectric.buildActivity(
            LauncherActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),
        )
        apps.forEach { (name, label) -> TvHost.install(controller.get(), name, label) }
        TvDeviceStubs.install(controller.get())
        if (System.getProperty("tv") == "fire") TvHost.fireTv(controller.get())
        val activity = controller.setup().windowFocusChanged(true).get()
        TvHost.idle(500)
        var fireService: IAccessibilityServiceClient? = null
        // As Android does once the app turns its accessibility service on in the secure settings.
        fun bindWhenEnabled() {
            // Binds at most once. It is checked before and after every step, since a step may turn
            // the service on.
            if (fireService != null || !FireTvHomeControl.serviceEnabled(activity)) return
            fireService = TvHost.bind(Robolectric.buildService(FireHomeRedirectService::class.java))
            // The app looks for its service once a second, in real time.
            Thread.sleep(1_100)
            TvHost.idle(300)
        }
        val steps = System.getProperty("steps").orEmpty().split(' ').filter { it.isNotBlank() }
        println("Screenshots in $out")
        (listOf("START") + steps).forEachIndexed { index, step ->
            bindWhenEnabled()
            when {
                step == "START" -> Unit
                step == "HOME" -> TvHost.home(controller)
                step.startsWith("LONG:") -> TvHost.press(step.removePrefix("LONG:"), long = true)
                step.startsWith("TEXT:") -> TvHost.type(step.removePrefix("TEXT:"))
                step == "ALLOW" -> TvHost.allow(controller)
                step.startsWith("FILE:") -> TvHost.pick(activity, File(step.removePrefix("FILE:")))
                // Takes the form FRONT:package/window. Without the slash the destructuring has no
                // second part and throws IndexOutOfBoundsException.
                step.startsWith("FRONT:") -> step.removePrefix("FRONT:").split('/').let { (name, window) ->
                    TvHost.front(checkNotNull(fireService) { "No accessibility service is bound." }, name, window)
                }
                step == "BOOT" -> TvHost.boot(activity)
                else -> TvHost.press(step)
            }
            bindWhenEnabled()
            // Characters outside [A-Za-z0-9_.-] become "_". For example, step 3 "TEXT:a b" is
            // saved as "03-TEXT_a_b.png".
            val shot = File(out, "%02d-%s.png".format(index, step.replace(Regex("[^A-Za-z0-9_.-]"), "_")))
            TvHost.screenshot(shot)
            println("== $index $step -> ${shot.name}")
            println(TvHost.texts().joinToString(" | "))
            // Reports and consumes at most one started activity per step.
            shadowOf(activity).nextStartedActivity?.let { println("started: $it") }
        }
        stubs.stop()
    }
}
