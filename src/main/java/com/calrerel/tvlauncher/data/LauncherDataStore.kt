/*
 * Stores one LauncherConfiguration as a JSON string under a single key in a Preferences DataStore
 * and exposes it as a Flow. Reads decode and sanitize that string, and fall back to a default
 * configuration when the key is absent or decoding fails. I/O and serialization errors from the
 * store also emit the default; other errors reach the collector. Writes go through update, which
 * decodes the current value inside one edit, applies the caller's transform, sanitizes and
 * re-encodes it.
 */
package com.calrerel.tvlauncher.data

import android.content.Context
import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.calrerel.tvlauncher.model.LauncherConfiguration
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

private val Context.launcherPreferences by preferencesDataStore(name = "applaunchr_launcher")
private val configurationKey = stringPreferencesKey("configuration_v1")

/**
 * Corrupt or unreadable preferences always recover to the default configuration.
 */
class LauncherDataStore(context: Context) {
    private val store = context.applicationContext.launcherPreferences
    // Unknown JSON fields are skipped, nulls or invalid values fall back to property defaults
    // where coercion applies, and every field is written on encode.
    internal val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        coerceInputValues = true
    }

    val configuration: Flow<LauncherConfiguration> = store.data
        .map { preferences ->
            preferences[configurationKey]?.let { encoded ->
                runCatching {
                    json.decodeFromString(LauncherConfiguration.serializer(), encoded).sanitized()
                }.getOrElse { throwable ->
                    Log.w("AppLaunchRConfig", "Saved launcher data was invalid; using safe defaults.", throwable)
                    LauncherConfiguration()
                }
            } ?: LauncherConfiguration()
        }
        .catch { throwable ->
            if (throwable is IOException || throwable is SerializationException) {
                Log.w("AppLaunchRConfig", "Unable to read launcher settings; using safe defaults.", throwable)
                emit(LauncherConfiguration())
            } else {
                // Anything else, including coroutine cancellation, is rethrown rather than hidden
                // behind defaults.
                throw throwable
            }
        }

    suspend fun update(transform: (LauncherConfiguration) -> LauncherConfiguration) {
        store.edit { preferences ->
            val current = preferences[configurationKey]
                ?.let { encoded -> runCatching { json.decodeFromString(LauncherConfiguration.serializer(), encoded) }.getOrNull() }
                ?.sanitized()
                ?: LauncherConfiguration()
            // Sanitizing after the transform means the stored value has always passed through
            // sanitized(), whatever the caller returns.
            val updated = transform(current).sanitized()
            preferences[configurationKey] = json.encodeToString(LauncherConfiguration.serializer(), updated)
        }
    }
}
