/*
 * Keeps Fire TV detection, the redirect, boot and menu switches, and the pause window in one
 * private preferences file. It also manages this app's accessibility service through secure
 * settings. Feature switches are saved with apply, while consent, version and attempt records use
 * commit so the code knows the write landed before it continues. reconcileServiceAfterUpdate
 * compares the stored consent and version with the installed version. When
 * FireTvServiceRecoveryPolicy allows it, it re-enables the service through setServiceEnabled, once
 * per version. setServiceEnabled edits the colon-separated enabled-services list and keeps consent
 * in step.
 */
package com.calrerel.tvlauncher.firetv

import android.Manifest
import android.app.UiModeManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings
import android.util.Log
import com.calrerel.tvlauncher.LauncherActivity

object FireTvHomeControl {
    private const val PREFS = "applaunchr_fire_tv"
    private const val REDIRECT = "redirect"
    private const val BOOT = "boot"
    private const val MENU = "menu"
    private const val PAUSE_UNTIL = "pause_until"
    private const val PAUSE_FOR_SETTINGS = "pause_for_settings"
    private const val SERVICE_RECOVERY_ATTEMPT = "service_recovery_attempt"
    private const val SERVICE_CONSENT = "service_consent"
    private const val SERVICE_OBSERVED_VERSION = "service_observed_version"
    const val OPEN_SETUP = "open_fire_tv_setup"

    /**
     * Shell command that grants WRITE_SECURE_SETTINGS, the permission hasAdbGrant checks.
     */
    const val ADB_GRANT =
        "adb shell pm grant com.applaunchr.tvlauncher android.permission.WRITE_SECURE_SETTINGS"
    /**
     * openAmazonHome tries these in list order, and FireTvHomeDecision uses the list to tell home
     * windows from app windows.
     */
    val amazonHomePackages = listOf("com.amazon.tv.launcher", "com.amazon.firelauncher")
    val serviceConnected: Boolean get() = FireHomeRedirectService.connected

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun isFireTv(context: Context): Boolean {
        // Non-Amazon devices fail at once. Amazon devices also need either the television UI mode
        // or the leanback feature.
        if (!Build.MANUFACTURER.equals("Amazon", ignoreCase = true)) return false
        val uiMode = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        return uiMode.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION ||
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
    }

    fun supportsRedirect(context: Context): Boolean =
        isFireTv(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

    fun redirectEnabled(context: Context): Boolean = prefs(context).getBoolean(REDIRECT, false)
    fun bootEnabled(context: Context): Boolean = prefs(context).getBoolean(BOOT, false)
    fun menuEnabled(context: Context): Boolean = prefs(context).getBoolean(MENU, false)
    /**
     * PAUSE_UNTIL is a wall-clock time in milliseconds, and a missing key reads as 0, which means
     * not paused.
     */
    fun isPaused(context: Context): Boolean =
        System.currentTimeMillis() < prefs(context).getLong(PAUSE_UNTIL, 0L)

    fun setRedirect(context: Context, enabled: Boolean) =
        prefs(context).edit().putBoolean(REDIRECT, enabled).apply()

    fun setBoot(context: Context, enabled: Boolean) =
        prefs(context).edit().putBoolean(BOOT, enabled).apply()

    fun setMenu(context: Context, enabled: Boolean) =
        prefs(context).edit().putBoolean(MENU, enabled).apply()

    /**
     * Clears the settings flag so a settings window cannot end this pause early. With the default
     * 30 s, the pause ends at now + 30000 ms.
     */
    fun pause(context: Context, seconds: Int = 30) =
        prefs(context).edit()
            .putBoolean(PAUSE_FOR_SETTINGS, false)
            .putLong(PAUSE_UNTIL, System.currentTimeMillis() + seconds * 1000L)
            .apply()

    /**
     * Same 30 s window, but flagged so that the first settings window seen ends it early.
     */
    fun pauseForSettings(context: Context) =
        prefs(context).edit()
            .putBoolean(PAUSE_FOR_SETTINGS, true)
            .putLong(PAUSE_UNTIL, System.currentTimeMillis() + 30_000L)
            .apply()

    fun onSettingsWindow(context: Context, packageName: String, activityName: String) {
        val settingsWindow = packageName.contains("settings", ignoreCase = true) ||
            activityName.contains("settings", ignoreCase = true)
        if (!settingsWindow) return
        val prefs = prefs(context)
        if (prefs.getBoolean(PAUSE_FOR_SETTINGS, false)) clearPause(context)
    }
    fun clearPause(context: Context) =
        prefs(context).edit().remove(PAUSE_UNTIL).remove(PAUSE_FOR_SETTINGS).apply()

    fun hasAdbGrant(context: Context): Boolean =
        context.checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) ==
            PackageManager.PERMISSION_GRANTED

    private fun serviceComponent(context: Context) =
        ComponentName(context, FireHomeRedirectService::class.java)

    fun serviceEnabled(context: Context): Boolean {
        val enabled = Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
            ?: return false
        val target = serviceComponent(context)
        // A null setting means no services are enabled. Entries are compared as parsed
        // ComponentNames, and an entry that does not parse yields null and never matches.
        return enabled.split(":").any { ComponentName.unflattenFromString(it) == target }
    }

    private fun installedVersion(context: Context): Long {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        // Uses longVersionCode on API 28 and up, and the int versionCode below that.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode
        else @Suppress("DEPRECATION") info.versionCode.toLong()
    }

    fun reconcileServiceAfterUpdate(context: Context) {
        if (!supportsRedirect(context)) return
        val prefs = prefs(context)
        val version = installedVersion(context)
        val enabled = serviceEnabled(context)
        // Null when no version has been stored, so "never recorded" stays distinct from any stored
        // value.
        val observed = prefs.takeIf { it.contains(SERVICE_OBSERVED_VERSION) }?.getLong(SERVICE_OBSERVED_VERSION, -1L)
        // Enabled means the user consented, so this version is recorded as the one seen with the
        // service on.
        if (enabled) {
            prefs.edit().putBoolean(SERVICE_CONSENT, true).putLong(SERVICE_OBSERVED_VERSION, version).commit()
            return
        }
        // Disabled with no recorded version, or with the version unchanged, is treated as the
        // user's own off choice, so consent is cleared.
        if (observed == null || observed == version) {
            prefs.edit().putBoolean(SERVICE_CONSENT, false).commit()
            return
        }
        // Reads -1 when no recovery attempt has been recorded.
        val lastAttempt = prefs.getLong(SERVICE_RECOVERY_ATTEMPT, -1L)
        val grant = hasAdbGrant(context)
        if (
            !FireTvServiceRecoveryPolicy.shouldRestore(
                consent = prefs.getBoolean(SERVICE_CONSENT, false),
                observedVersion = observed,
                currentVersion = version,
                attemptedVersion = lastAttempt,
                serviceEnabled = enabled,
                grantAvailable = grant,
            )
        ) {
            // Without the grant, a consented service still gets this version marked as attempted,
            // so the policy refuses any later restore for the same version.
            if (!grant && prefs.getBoolean(SERVICE_CONSENT, false) && lastAttempt != version) {
                prefs.edit().putLong(SERVICE_RECOVERY_ATTEMPT, version).commit()
            }
            return
        }
        // The attempt is saved and confirmed before settings change, so a failed or interrupted
        // restore is not retried for this version.
        if (!prefs.edit().putLong(SERVICE_RECOVERY_ATTEMPT, version).commit()) {
            Log.w("AppLaunchRFireTv", "Could not record Accessibility recovery attempt.")
            return
        }
        // A failure here is only logged. The returned Result carries the reason.
        setServiceEnabled(context, true).onFailure {
            Log.w("AppLaunchRFireTv", "Could not restore Accessibility after APK update.", it)
        }
    }

    fun onServiceDisconnected(context: Context) {
        // Unbinding while still listed as enabled keeps consent. Only a service that has been
        // switched off loses it.
        if (!serviceEnabled(context)) prefs(context).edit().putBoolean(SERVICE_CONSENT, false).commit()
    }

    /**
     * check inside runCatching turns a missing grant, a rejected settings write or a failed commit
     * into a failed Result instead of an exception.
     */
    fun setServiceEnabled(context: Context, enabled: Boolean): Result<Unit> = runCatching {
        check(hasAdbGrant(context)) {
            "ADB grant not available. Use your TV's Accessibility settings instead."
        }
        val resolver = context.contentResolver
        val current = Settings.Secure.getString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
            .orEmpty().split(":").filter { it.isNotBlank() }
        val target = serviceComponent(context)
        // Any existing entry for this service is removed before one is appended, so enabling twice
        // leaves a single entry at the end. For example, "x/.S:other/.A" becomes "other/.A:x/.S".
        val updated = current.filterNot { ComponentName.unflattenFromString(it) == target }.toMutableList()
        if (enabled) updated += target.flattenToString()
        check(
            Settings.Secure.putString(
                resolver,
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                updated.joinToString(":"),
            ),
        ) { "Fire OS rejected the Accessibility change." }
        if (enabled) {
            // The master accessibility switch is set only when enabling. Disabling leaves it as it
            // was.
            check(Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1)) {
                "Fire OS rejected Accessibility activation."
            }
            check(
                prefs(context).edit()
                    .putBoolean(SERVICE_CONSENT, true)
                    .putLong(SERVICE_OBSERVED_VERSION, installedVersion(context))
                    .commit(),
            ) { "Could not save Accessibility consent." }
        } else {
            // Storing the current version with consent false lets reconcileServiceAfterUpdate
            // treat the disabled service as the user's choice.
            check(
                prefs(context).edit()
                    .putBoolean(SERVICE_CONSENT, false)
                    .putLong(SERVICE_OBSERVED_VERSION, installedVersion(context))
                    .commit(),
            ) { "Could not save Accessibility off choice." }
            // The redirect and Menu shortcut both rely on this service, so turning it off also
            // turns them off.
            setRedirect(context, false)
            setMenu(context, false)
        }
    }

    fun openAmazonHome(context: Context): Boolean {
        // The pause starts first so the Amazon home window this opens is not redirected straight
        // back. It stays set even if every package fails.
        pause(context)
        amazonHomePackages.forEach { packageName ->
            val intent = Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME)
                .setPackage(packageName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Returns on the first package whose start does not throw. False means none could be
            // started.
            if (runCatching { context.startActivity(intent) }.isSuccess) return true
        }
        return false
    }

    fun launcherIntent(context: Context, setup: Boolean = false): Intent =
        Intent(context, LauncherActivity::class.java)
            .addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP,
            )
            .putExtra(OPEN_SETUP, setup)
}
