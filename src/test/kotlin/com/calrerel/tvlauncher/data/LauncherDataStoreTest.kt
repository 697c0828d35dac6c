package com.calrerel.tvlauncher.data

import android.app.Application
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ApplicationProvider
import com.calrerel.tvlauncher.model.LauncherConfiguration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class LauncherDataStoreTest {
    private val store = LauncherDataStore(ApplicationProvider.getApplicationContext<Application>())

    @Test
    fun savedSettingsAreReadBackSanitized() = runBlocking {
        store.update { it.copy(onboardingComplete = true, profiles = it.profiles + it.profiles) }

        val read = store.configuration.first()
        assertTrue(read.onboardingComplete)
        assertEquals(1, read.profiles.size)
    }

    @Test
    fun unreadableSavedSettingsFallBackToDefaults() = runBlocking {
        // Stands for a damaged or incompatible saved value under the store's key.
        @Suppress("UNCHECKED_CAST")
        val preferences = LauncherDataStore::class.java.getDeclaredField("store")
            .apply { isAccessible = true }.get(store) as DataStore<Preferences>
        preferences.edit { it[stringPreferencesKey("configuration_v1")] = "{\"profiles\": 5" }

        assertEquals(LauncherConfiguration(), store.configuration.first())
        store.update { it.copy(onboardingComplete = true) }
        assertTrue(store.configuration.first().onboardingComplete)
    }
}
