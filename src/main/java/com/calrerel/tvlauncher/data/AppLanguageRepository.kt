/*
 * Stores an optional app language in private preferences and applies it by deriving a context with
 * that locale. select validates and commits a tag, wrap reads it back or falls back to the
 * device's first configured locale, and normalizeTag is the check both share.
 */
package com.calrerel.tvlauncher.data

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Build
import java.util.Locale

/** Persists optional per-app locale selection for this TV launcher. */
class AppLanguageRepository(context: Context) {
    private val preferences: SharedPreferences = context.applicationContext.getSharedPreferences("applaunchr_language", Context.MODE_PRIVATE)

    /**
     * Normalized on read, so an unsupported stored value yields null.
     */
    val selectedTag: String?
        get() = normalizeTag(preferences.getString(KEY_LANGUAGE_TAG, null))

    fun select(tag: String?) {
        // Null clears the choice, "pt_BR" is saved as "pt", and "xx" throws.
        require(tag == null || normalizeTag(tag) != null) { "Unsupported app language: $tag" }
        // commit is synchronous, so the check reports whether the write succeeded.
        val committed = preferences.edit().putString(KEY_LANGUAGE_TAG, normalizeTag(tag)).commit()
        check(committed) { "Could not save the app language" }
    }

    fun wrap(base: Context): Context {
        val tag = selectedTag ?: run {
            val configuration = base.resources.configuration
            Locale.setDefault(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) configuration.locales[0] else configuration.locale)
            return base
        }
        val locale = Locale.forLanguageTag(tag)
        val configuration = Configuration(base.resources.configuration).apply {
            setLocale(locale)
            setLayoutDirection(locale)
        }
        Locale.setDefault(locale)
        return base.createConfigurationContext(configuration)
    }

    companion object {
        val supportedTags = listOf("en", "es", "fr", "de", "it", "pt", "nl", "pl", "tr", "ru", "uk", "ar", "hi", "id", "ja", "ko", "zh", "sv")

        fun normalizeTag(tag: String?): String? {
            val normalized = tag?.trim()?.replace('_', '-')?.lowercase() ?: return null
            val language = normalized.substringBefore('-')
            if (language !in supportedTags) return null
            // Suffixes are shape-checked and then dropped: "EN-us" gives "en", "zh-419" gives
            // "zh", and "en-latn" gives null.
            if (normalized != language && !normalized.matches(Regex("[a-z]{2}-([a-z]{2}|[0-9]{3})"))) return null
            return language
        }

        private const val KEY_LANGUAGE_TAG = "language_tag"
    }
}
