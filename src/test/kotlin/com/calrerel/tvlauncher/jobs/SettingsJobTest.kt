/*
 * Walks every Settings row to its screen and back, and checks that About shows the build version.
 * It then flips two appearance toggles and checks their stored values and the effect on home. The
 * second test shows how a TV settings tile picks its intent. With no answering activity it starts
 * nothing. When a settings app answers its action, it starts that action. When the app answers
 * only the general action, it starts general settings. storedConfig reads the whole stored
 * configuration for these tests and for ProfilesJobTest.
 */
package com.calrerel.tvlauncher.jobs

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.provider.Settings
import com.calrerel.tvlauncher.BuildConfig
import com.calrerel.tvlauncher.data.LauncherDataStore
import com.calrerel.tvlauncher.model.LauncherConfiguration
import com.calrerel.tvlauncher.start.TvHost
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Settings hub, system settings and about. */
class SettingsJobTest : LauncherJobTest() {
    @Test
    fun eachRowOpensItsScreenAboutShowsTheVersionAndTogglesChangeHome() {
        start()
        select("Settings")
        // Each pair is a row label and a text its screen shows. The hub subtitle is awaited first,
        // so every row starts from Settings after BACK.
        mapOf(
            "WEATHER CITY" to "No city chosen", "Appearance" to "Colours, tiles, fonts and motion",
            "Wallpaper" to "Choose a background for your home screen.", "Profiles" to "Separate homes for each viewer",
            "Hidden apps" to "HIDDEN APPS", "Language" to "Choose the language of the launcher.",
            "TV settings" to "System settings", "FIRE TV HOME & MENU" to "HOME & MENU SWITCHES",
            "LAUNCHER MANAGER" to "SET UP THE HOME BUTTON", "CHECK STUDIO INSTALLS" to "STUDIO APK INSTALLS",
            "Backup and restore" to "Export backup", "Upgrade to Pro" to "TV Launcher Pro",
            "About" to "Version ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})",
        ).forEach { (row, shown) ->
            waitFor("Make the launcher yours.")
            // Lower rows are only composed after scrolling.
            reach(row)
            select(row)
            waitFor(shown)
            TvHost.press("BACK")
        }
        // Each select flips one toggle; the checks below find large buttons on and the weather
        // panel off.
        select("LARGE HOME BUTTONS")
        select("WEATHER ON HOME")
        TvHost.press("BACK")
        waitFor("Welcome home.")
        // With the weather panel off, home shows no ADD WEATHER prompt.
        assertFalse(texts().contains("ADD WEATHER"))
        val appearance = storedConfig().activeProfile().appearance
        assertTrue(appearance.largeHomeButtons)
        assertFalse(appearance.showWeatherPanel)
    }

    @Test
    fun aTileStartsItsSettingsOrTheGeneralSettingsOrSaysTheTvLacksThem() {
        start()
        select("Settings")
        reach("TV settings")
        select("TV settings")
        select("BLUETOOTH")
        // With no activity for the Bluetooth action, the tile only shows a message and starts
        // nothing.
        waitFor("This setting isn't available on your TV.")
        assertEquals(null, started())

        // From here the settings app answers general and Bluetooth settings, but not date and
        // time.
        settingsApp(Settings.ACTION_SETTINGS, Settings.ACTION_BLUETOOTH_SETTINGS)
        select("BLUETOOTH")
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, started()!!.action)
        // Date and time has no answering activity, so the general settings action is started
        // instead, with FLAG_ACTIVITY_NEW_TASK set.
        select("DATE & TIME")
        val general = started()!!
        assertEquals(Settings.ACTION_SETTINGS, general.action)
        assertTrue(general.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    /** The TV's own settings app, answering [actions]. */
    private fun settingsApp(vararg actions: String) {
        // The component registered with Robolectric's package manager as the TV's settings
        // activity.
        val settings = ComponentName("com.android.tv.settings", "com.android.tv.settings.MainSettings")
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(settings)
            // Each action gets a filter with CATEGORY_DEFAULT, which implicit activity starts need
            // in order to resolve.
            actions.forEach { addIntentFilterForActivity(settings, IntentFilter(it).apply { addCategory(Intent.CATEGORY_DEFAULT) }) }
        }
    }
}

/** The launcher's settings as the store holds them. */
internal fun LauncherJobTest.storedConfig(): LauncherConfiguration = runBlocking { LauncherDataStore(app).configuration.first() }
