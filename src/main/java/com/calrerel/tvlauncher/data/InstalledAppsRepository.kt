/*
 * Builds the launcher's app list from the package manager and produces launch intents and rendered
 * artwork for each package. discover collects launchable activities into a de-duplicated list
 * sorted by label, and discoverRecentlyInstalled reads install metadata for those apps before
 * passing it to recentlyInstalledApps. Icons, banners and ambient colors are rendered on first
 * request and kept in LRU caches in the companion object, so every repository instance shares
 * them, and each cache access locks that cache. The two discovery methods switch to
 * Dispatchers.IO, while the loaders run on the caller's thread.
 */
package com.calrerel.tvlauncher.data

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.LruCache
import androidx.palette.graphics.Palette
import com.calrerel.tvlauncher.model.InstalledApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InstalledAppsRepository(context: Context) {
    private val appContext = context.applicationContext
    private val packageManager: PackageManager = appContext.packageManager

    suspend fun discover(): List<InstalledApp> = withContext(Dispatchers.IO) {
        // Keyed by package name so only the first activity found per package is kept; leanback is
        // queried first, so a package with both leanback and regular launcher activities takes its
        // label from the leanback one.
        val apps = linkedMapOf<String, InstalledApp>()
        val categories = listOf(
            Intent.CATEGORY_LEANBACK_LAUNCHER,
            Intent.CATEGORY_LAUNCHER,
            Intent.CATEGORY_INFO
        )

        categories.forEach { category ->
            val intent = Intent(Intent.ACTION_MAIN).addCategory(category)
            val activities = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                packageManager.queryIntentActivities(intent, 0)
            }

            activities.forEach { resolveInfo ->
                val packageName = resolveInfo.activityInfo?.packageName ?: return@forEach
                // Skips the launcher's own package and any package already recorded by an earlier
                // activity or category.
                if (packageName == appContext.packageName || packageName in apps) return@forEach
                // A null or blank label falls back to the last package segment, e.g.
                // "com.example.player" becomes "player".
                val label = resolveInfo.loadLabel(packageManager)?.toString()?.trim().takeUnless { it.isNullOrEmpty() }
                    ?: packageName.substringAfterLast('.')
                apps[packageName] = InstalledApp(packageName = packageName, label = label)
            }
        }

        // Lowercasing makes the sort case-insensitive; insertion order only decided which activity
        // supplied each label.
        apps.values.sortedBy { it.label.lowercase() }
    }

    suspend fun discoverRecentlyInstalled(
        apps: List<InstalledApp>,
        hiddenPackages: Set<String>,
        nowMillis: Long = System.currentTimeMillis()
    ): List<InstalledApp> = withContext(Dispatchers.IO) {
        // Packages whose info cannot be read, such as ones removed since discover ran or ones
        // access is denied to, are dropped instead of failing the whole list.
        val metadata = apps.mapNotNull { app ->
            val packageInfo = try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    packageManager.getPackageInfo(app.packageName, PackageManager.PackageInfoFlags.of(0))
                } else {
                    @Suppress("DEPRECATION")
                    packageManager.getPackageInfo(app.packageName, 0)
                }
            } catch (error: PackageManager.NameNotFoundException) {
                null
            } catch (error: SecurityException) {
                null
            }
            val applicationInfo = packageInfo?.applicationInfo ?: return@mapNotNull null
            // isSystemApp is true for preinstalled apps and for updates to them; isLaunchable
            // reuses launchIntent, so it agrees with what the launcher can actually start.
            InstalledAppMetadata(
                app = app,
                firstInstallTime = packageInfo.firstInstallTime,
                isSystemApp = applicationInfo.flags and
                    (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0,
                isEnabled = applicationInfo.enabled,
                isLaunchable = launchIntent(app.packageName) != null
            )
        }

        recentlyInstalledApps(
            apps = metadata,
            hiddenPackages = hiddenPackages,
            nowMillis = nowMillis
        )
    }

    /**
     * The leanback entry point is preferred and the regular launcher intent is used only when none
     * exists; null means the package has neither.
     */
    fun launchIntent(packageName: String): Intent? {
        return packageManager.getLeanbackLaunchIntentForPackage(packageName)
            ?: packageManager.getLaunchIntentForPackage(packageName)
    }

    fun isInstalled(packageName: String): Boolean {
        // Any failure, including an unknown package, reads as not installed, and an installed but
        // disabled app also returns false.
        return runCatching {
            packageManager.getApplicationInfo(packageName, 0).enabled
        }.getOrDefault(false)
    }

    fun loadIcon(packageName: String): Bitmap? {
        // The lock is released while rendering, so concurrent misses for one package may each
        // render the icon, and the later put replaces the earlier one.
        synchronized(iconCache) {
            iconCache.get(packageName)?.let { return it }
        }

        // Failures return null without caching, so a later call tries again.
        val drawable = runCatching { packageManager.getApplicationIcon(packageName) }.getOrNull()
            ?: return null

        return normalizeIcon(drawable, ICON_SIZE).also { synchronized(iconCache) { iconCache.put(packageName, it) } }
    }

    fun loadTvBanner(packageName: String): Bitmap? {
        synchronized(bannerCache) {
            bannerCache.get(packageName)?.let { return it }
        }

        val drawable = runCatching {
            val intent = Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .setPackage(packageName)
            val activities = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                packageManager.queryIntentActivities(intent, 0)
            }
            // Takes the first activity that yields a banner; an activity whose banner load throws
            // is skipped.
            val activityBanner = activities.firstNotNullOfOrNull { resolveInfo ->
                runCatching { resolveInfo.activityInfo?.loadBanner(packageManager) }.getOrNull()
            }

            // Falls back to the application-level banner when no leanback activity supplies one.
            activityBanner ?: runCatching {
                packageManager.getApplicationInfo(packageName, 0).loadBanner(packageManager)
            }.getOrNull()
        }.getOrNull() ?: return null

        // A drawable that fails to render returns null and is not cached.
        val banner = runCatching { normalizeBanner(drawable) }.getOrNull()
            ?: return null
        synchronized(bannerCache) {
            bannerCache.put(packageName, banner)
        }
        return banner
    }

    /**
     * The cache is keyed only by package, so once a color is stored, a different icon passed for
     * that package gets the stored color; a null icon returns null without touching the cache.
     */
    fun loadAmbientColor(packageName: String, icon: Bitmap?): Int? {
        if (icon == null) return null
        synchronized(ambientCache) {
            ambientCache.get(packageName)?.let { return it }
        }

        val palette = Palette.from(icon).generate()
        // Uses the vibrant swatch, then the dominant one, then a fixed fallback color.
        val color = palette.getVibrantColor(
            palette.getDominantColor(0xFF444444.toInt())
        )
        synchronized(ambientCache) {
            ambientCache.put(packageName, color)
        }
        return color
    }

    private fun normalizeIcon(drawable: Drawable, size: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.TRANSPARENT)

        // Floors at 1 so drawables reporting no intrinsic size (-1) cannot cause a zero or
        // negative divisor.
        val intrinsicWidth = drawable.intrinsicWidth.coerceAtLeast(1)
        val intrinsicHeight = drawable.intrinsicHeight.coerceAtLeast(1)
        val maxDimension = intrinsicWidth.coerceAtLeast(intrinsicHeight)
        // The longer side fills 78% of the square, e.g. a 192x96 drawable at size 144 gets scale
        // 0.585, draws at 112x56 and is centered at left 16, top 44.
        val drawScale = (size * 0.78f) / maxDimension
        val drawWidth = (intrinsicWidth * drawScale).toInt().coerceAtLeast(1)
        val drawHeight = (intrinsicHeight * drawScale).toInt().coerceAtLeast(1)
        val left = (size - drawWidth) / 2
        val top = (size - drawHeight) / 2

        // Bounds are restored afterwards so the caller's drawable keeps the bounds it had.
        val originalBounds = drawable.bounds
        drawable.setBounds(left, top, left + drawWidth, top + drawHeight)
        drawable.draw(canvas)
        drawable.bounds = originalBounds

        return bitmap
    }

    private fun normalizeBanner(drawable: Drawable): Bitmap {
        val intrinsicWidth = drawable.intrinsicWidth.takeIf { it > 0 }
            ?: BANNER_FALLBACK_WIDTH
        val intrinsicHeight = drawable.intrinsicHeight.takeIf { it > 0 }
            ?: BANNER_FALLBACK_HEIGHT
        // Scale is capped at 1 so banners only shrink, e.g. 1280x720 becomes 640x360 while 320x180
        // stays as is; a drawable with no intrinsic size renders at 640x360.
        val scale = minOf(
            BANNER_MAX_DIMENSION / maxOf(intrinsicWidth, intrinsicHeight).toFloat(),
            1f
        )
        val width = (intrinsicWidth * scale).toInt().coerceAtLeast(1)
        val height = (intrinsicHeight * scale).toInt().coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val originalBounds = drawable.bounds
        try {
            drawable.setBounds(0, 0, width, height)
            drawable.draw(canvas)
        } finally {
            drawable.bounds = originalBounds
        }
        return bitmap
    }

    private companion object {
        const val ICON_SIZE = 144
        const val BANNER_MAX_DIMENSION = 640
        const val BANNER_FALLBACK_WIDTH = 640
        const val BANNER_FALLBACK_HEIGHT = 360
        /**
         * Limited to 64 entries regardless of bitmap size.
         */
        val iconCache = LruCache<String, Bitmap>(64)
        // Banner cache is sized in kilobytes.
        val bannerCache = object : LruCache<String, Bitmap>(12 * 1024) {
            override fun sizeOf(key: String, value: Bitmap): Int {
                // Cost is whole kilobytes against a 12288 KB budget; a 640x360 ARGB_8888 banner is
                // 921600 bytes, 900 KB, so 13 of them fit.
                return value.byteCount / 1024
            }
        }
        val ambientCache = LruCache<String, Int>(64)
    }
}
