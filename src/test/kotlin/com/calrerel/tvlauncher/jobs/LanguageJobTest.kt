/*
 * Checks language choice end to end and the tag rules of AppLanguageRepository. Picking Deutsch in
 * Settings stores de, recreates the activity and applies the German locale. normalizeTag keeps
 * only the base language of a supported tag, and select stores that base or throws.
 */
package com.calrerel.tvlauncher.jobs

import com.calrerel.tvlauncher.data.AppLanguageRepository
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class LanguageJobTest : LauncherJobTest() {
    /**
     * Captured when the test instance is built, before any test changes the default.
     */
    private val locale = Locale.getDefault()

    /** The chosen language sets the JVM's default locale, which the other tests share. */
    @After
    fun restoreLocale() = Locale.setDefault(locale)

    @Test
    fun choosingALanguageStoresItAndRecreatesTheLauncher() {
        start()
        select("Settings")
        reach("Language")
        select("Language")
        val before = activity
        select("Deutsch")
        waitFor("Welcome home.")
        assertEquals("de", AppLanguageRepository(app).selectedTag)
        // Recreation replaces the activity, so the one read through the controller differs from
        // the one kept before.
        assertNotSame(before, activity)
        assertEquals("de", activity.resources.configuration.locales[0].language)
    }

    @Test
    fun onlySupportedLanguagesAreStoredWithoutTheirRegion() {
        // Surrounding spaces, upper case and an underscore region are all accepted, so PT_br
        // becomes pt.
        assertEquals("pt", AppLanguageRepository.normalizeTag(" PT_br "))
        assertEquals("es", AppLanguageRepository.normalizeTag("es-419"))
        // Unsupported tags give null, whether a script variant or an unknown code.
        assertNull(AppLanguageRepository.normalizeTag("zh-Hant"))
        assertNull(AppLanguageRepository.normalizeTag("xx"))
        val repository = AppLanguageRepository(app)
        repository.select("fr-CA")
        // A tag that normalizes to null throws IllegalArgumentException and leaves the earlier fr
        // in place.
        assertThrows(IllegalArgumentException::class.java) { repository.select("tlh") }
        assertEquals("fr", repository.selectedTag)
    }
}
