package com.calrerel.tvlauncher.data

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.test.core.app.ApplicationProvider
import com.calrerel.tvlauncher.model.InstalledApp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class InstalledAppsRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val repository = InstalledAppsRepository(context)
    private val hour = 60L * 60 * 1000
    private val now = 1_000 * 24 * hour

    private fun install(name: String, installedAt: Long = 0L, category: String? = Intent.CATEGORY_LEANBACK_LAUNCHER, flags: Int = 0) {
        val packages = shadowOf(context.packageManager)
        packages.installPackage(PackageInfo().apply {
            packageName = name
            firstInstallTime = installedAt
            applicationInfo = ApplicationInfo().apply { packageName = name; this.flags = flags }
        })
        if (category == null) return
        val main = ComponentName(name, "$name.Main")
        packages.addActivityIfNotPresent(main)
        packages.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(category) })
    }

    @Test
    fun discoverListsLaunchableAppsOnceWithoutItself() = runBlocking {
        install("tv.films")
        install("tv.music", category = Intent.CATEGORY_LAUNCHER)
        install("tv.service", category = null)

        assertEquals(listOf("tv.films", "tv.music"), repository.discover().map { it.packageName })
    }

    @Test
    fun recentlyInstalledKeepsLastWeeksUserAppsNewestFirst() = runBlocking {
        install("tv.new", now - 24 * hour)
        install("tv.newest", now - hour)
        install("tv.old", now - 8 * 24 * hour)
        install("tv.system", now - hour, flags = ApplicationInfo.FLAG_SYSTEM)
        install("tv.hidden", now - hour)
        install("tv.headless", now - hour, category = null)
        val apps = listOf("tv.new", "tv.newest", "tv.old", "tv.system", "tv.hidden", "tv.headless", "tv.gone")
            .map { InstalledApp(it, it) }

        assertEquals(
            listOf("tv.newest", "tv.new"),
            repository.discoverRecentlyInstalled(apps, setOf("tv.hidden"), now).map { it.packageName },
        )
    }
}
