package com.calrerel.tvlauncher.jobs

import android.app.Application
import android.content.Intent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.calrerel.tvlauncher.LauncherActivity
import com.calrerel.tvlauncher.data.LauncherDataStore
import com.calrerel.tvlauncher.data.TvLicenseRepository
import com.calrerel.tvlauncher.data.storeActiveLicence
import com.calrerel.tvlauncher.start.TvHost
import com.calrerel.tvlauncher.stubs.StubServers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * Runs the launcher as the start does: LauncherActivity on a TV-sized screen with the stand-ins up
 * and apps installed; tests then use the remote (TvHost) or select what is on screen by its text.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w960dp-h540dp-land-television")
abstract class LauncherJobTest {
    @get:Rule val stubs = StubServers()
    val app: Application = ApplicationProvider.getApplicationContext()
    lateinit var controller: ActivityController<LauncherActivity>
    val activity: LauncherActivity get() = controller.get()

    /** Installs [apps] (package to label), finishes onboarding in the store unless [onboarded] is false, and opens the launcher. */
    fun start(apps: Map<String, String> = APPS, onboarded: Boolean = true, pro: Boolean = false) {
        apps.forEach { (name, label) -> TvHost.install(app, name, label) }
        if (onboarded) runBlocking { LauncherDataStore(app).update { it.copy(onboardingComplete = true) } }
        if (pro) TvLicenseRepository(app).storeActiveLicence("test-token")
        controller = Robolectric.buildActivity(LauncherActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
            .setup().windowFocusChanged(true)
        TvHost.idle(500)
    }

    fun texts(): List<String> = TvHost.texts()

    /** Waits (in app time and real time) until [text] is on screen, and fails if it never shows. */
    fun waitFor(text: String, seconds: Int = 5) {
        repeat(seconds * 10) { if (texts().any { text in it }) return; TvHost.idle(100) }
        assertTrue("\"$text\" not on screen: ${texts()}", texts().any { text in it })
    }

    /** Selects the control that shows [text], as a click or the remote's select does. */
    fun select(text: String) {
        waitFor(text)
        val node = nodes().first { n -> n.texts().any { text in it } && n.clickable() != null }
        node.clickable()!!.config[SemanticsActions.OnClick].action!!.invoke()
        TvHost.idle(300)
    }

    /** The next activity the app started, or null. */
    fun started(): Intent? = shadowOf(app).nextStartedActivity

    private fun SemanticsNode.texts(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)

    private fun SemanticsNode.clickable(): SemanticsNode? =
        if (config.getOrNull(SemanticsActions.OnClick) != null) this else parent?.clickable()

    private fun nodes(): List<SemanticsNode> = TvHost.windows().reversed().flatMap { window ->
        val roots = mutableListOf<ViewRootForTest>()
        fun find(view: android.view.View) {
            if (view is ViewRootForTest) roots += view
            if (view is android.view.ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))
        }
        find(window)
        roots.flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    companion object {
        val APPS = mapOf("com.example.tv.films" to "Films", "com.example.tv.music" to "Music", "com.example.tv.news" to "News")
    }
}
