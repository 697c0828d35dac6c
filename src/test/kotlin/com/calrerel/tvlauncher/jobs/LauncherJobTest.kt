package com.calrerel.tvlauncher.jobs

import android.app.Application
import android.content.Intent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.AccessibilityAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.getOrNull
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.calrerel.tvlauncher.LauncherActivity
import com.calrerel.tvlauncher.data.LauncherDataStore
import com.calrerel.tvlauncher.model.LauncherConfiguration
import com.calrerel.tvlauncher.start.TvHost
import com.calrerel.tvlauncher.stubs.StubServers
import com.calrerel.tvlauncher.stubs.TvDeviceStubs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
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

    /**
     * Robolectric shares one process between tests, and with it two process singletons: DataStore's
     * store (each test starts from the defaults) and the view-model factory, which would hand every
     * later test's view models the first test's Application.
     */
    @Before
    fun freshProcess() {
        // Reflection on a private field: if lifecycle renames _instance, getDeclaredField throws
        // NoSuchFieldException.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        // Overwrites the stored configuration with defaults through the store the launcher uses.
        runBlocking { LauncherDataStore(app).update { LauncherConfiguration() } }
    }

    /** Robolectric keeps a test's activity running into the next tests, where it would act on the shared store. */
    @After
    fun closeLauncher() {
        // Only a test that called start has an activity to close.
        if (::controller.isInitialized) controller.pause().stop().destroy()
        // Compose's main dispatcher is shared too: work left queued when the looper is reset would stall it.
        TvHost.idle()
    }

    /** Installs [apps] (package to label), finishes onboarding in the store unless [onboarded] is false, and opens the launcher. */
    fun start(apps: Map<String, String> = APPS, onboarded: Boolean = true) {
        // Apps are installed before the activity is built, so its first app list already has them.
        apps.forEach { (name, label) -> TvHost.install(app, name, label) }
        TvDeviceStubs.install(app)
        // FileProvider keeps the first test's cache folder in a static map; each test has its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // The onboarding flag is written before the activity reads the store.
        if (onboarded) runBlocking { LauncherDataStore(app).update { it.copy(onboardingComplete = true) } }
        // Started with a HOME intent, as the system starts a launcher; window focus lets remote
        // keys reach it.
        controller = Robolectric.buildActivity(LauncherActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
            .setup().windowFocusChanged(true)
        // Lets the first composition and store reads settle before the test acts.
        TvHost.idle(500)
    }

    fun texts(): List<String> = TvHost.texts()

    /** Waits (in app time and real time) until [text] is on screen, and fails if it never shows. */
    fun waitFor(text: String, seconds: Int = 5) {
        // The default of 5 seconds gives 50 checks, 100 ms apart; a substring match is enough.
        repeat(seconds * 10) { if (texts().any { text in it }) return; TvHost.idle(100) }
        // One last check after the final wait fails with the on-screen texts listed.
        assertTrue("\"$text\" not on screen: ${texts()}", texts().any { text in it })
    }

    /** Selects the control that shows [text], as a click or the remote's select does; [long] holds it. */
    fun select(text: String, long: Boolean = false) {
        // Waiting first means a missing text fails with the screen's texts instead of an error
        // from first.
        waitFor(text)
        val action = if (long) SemanticsActions.OnLongClick else SemanticsActions.OnClick
        // The first node whose text matches and which, or an ancestor of which, has the action.
        val node = nodes().first { n -> n.texts().any { text in it } && n.clickable(action) != null }
        // Invokes the action on the ancestor that declares it, not on the text node.
        node.clickable(action)!!.config[action].action!!.invoke()
        TvHost.idle(300)
    }

    /** Scrolls the list on screen down (or [up]) until [text] shows (a long list composes only what it shows). */
    fun reach(text: String, up: Boolean = false) {
        // At most 40 scrolls of 200 px, 8000 px in all, before giving up.
        repeat(40) {
            if (texts().any { text in it }) return
            // Scrolls the first vertically scrollable node found.
            nodes().first { it.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange) != null }
                .config[SemanticsActions.ScrollBy].action!!.invoke(0f, if (up) -200f else 200f)
            TvHost.idle(100)
        }
        // One more second of waiting, then a failure that lists the screen's texts.
        waitFor(text, 1)
    }

    /** The next activity the app started, or null. */
    fun started(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * Plain and editable text both count, so a text field matches by its content.
     */
    private fun SemanticsNode.texts(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)

    /**
     * Walks up through the parents until a node declares the action; null past the root.
     */
    private fun SemanticsNode.clickable(action: SemanticsPropertyKey<AccessibilityAction<() -> Boolean>>): SemanticsNode? =
        if (config.getOrNull(action) != null) this else parent?.clickable(action)

    /**
     * Reversed, so nodes of the last window come first and select picks them over earlier ones.
     */
    private fun nodes(): List<SemanticsNode> = TvHost.windows().reversed().flatMap { window ->
        val roots = mutableListOf<ViewRootForTest>()
        fun find(view: android.view.View) {
            if (view is ViewRootForTest) roots += view
            if (view is android.view.ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))
        }
        find(window)
        // The unmerged tree keeps each text on its own node, with parents to walk up to the
        // action.
        roots.flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    companion object {
        /**
         * Three apps by default; tests that need more pass their own map.
         */
        val APPS = mapOf("com.example.tv.films" to "Films", "com.example.tv.music" to "Music", "com.example.tv.news" to "News")
    }
}
