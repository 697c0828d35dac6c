/*
 * Coordinates finding, downloading and launching the installer for an app update, and exposes
 * progress through a Compose-observable state. Repository calls run on one background thread, and
 * their results and progress reach the state only through posts to the main looper. The path is
 * checkForUpdate, then startDownload when the user agrees, then requestInstallOrPermission, which
 * either opens the package installer through a FileProvider URI or sends the user to the
 * unknown-sources settings screen. Two flags carry the user's install request across activity
 * pauses, and onResume uses them to continue once an activity is resumed again. The installer is
 * started only from the activity currently bound and resumed.
 */
package com.calrerel.tvlauncher.update

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import com.calrerel.tvlauncher.BuildConfig
import java.util.concurrent.Executors

internal class TvUpdateManager(application: Application) : AndroidViewModel(application) {
    /**
     * Each change replaces the whole value with a copy, which is what lets Compose observers see
     * it.
     */
    var state by mutableStateOf(TvUpdateUiState())
        private set
    private val repository = TvUpdateRepository(application)
    /**
     * A single thread runs a check and a download one after another in submission order, never at
     * the same time.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val resumedActivity = ResumedActivityBinding<ComponentActivity>()
    /**
     * Long.MIN_VALUE is the sentinel for no check having happened yet.
     */
    private var lastCheckElapsed = Long.MIN_VALUE
    /**
     * Records that the user wants the installer opened. It is cleared by later(), by a launch
     * attempt or by a permission failure, and stays set when no resumed activity is available.
     */
    private var shouldLaunchInstallerAfterDownload = false
    /**
     * True only while the user has been sent to the settings screen, so onResume can tell that it
     * is the return from there.
     */
    private var awaitingPermissionReturn = false

    fun bindResumedActivity(activity: ComponentActivity) = resumedActivity.bind(activity)
    fun unbindActivity(activity: ComponentActivity) = resumedActivity.unbind(activity)

    fun checkForUpdate() {
        if (!reserveCheckSlot()) return
        executor.execute {
            // Failures are dropped silently. A non-null update replaces the whole state, which
            // also clears any error or verified file, unless a download is running.
            runCatching { repository.fetchAvailableUpdate(BuildConfig.VERSION_CODE) }
                .onSuccess { update ->
                    if (update != null) mainHandler.post { if (!state.isDownloading) state = TvUpdateUiState(update = update) }
                }
        }
    }

    fun onResume(activity: ComponentActivity) {
        bindResumedActivity(activity)
        checkForUpdate()
        // On return from settings, the install continues only if permission is now granted and the
        // user still wants it. Otherwise both flags are cleared and an error is shown.
        if (awaitingPermissionReturn) {
            if (!canInstallPackages()) {
                awaitingPermissionReturn = false
                shouldLaunchInstallerAfterDownload = false
                state = state.copy(
                    error = "Allow TVApplaunch\u042f to install updates, then choose Install update again.",
                    needsInstallPermission = true
                )
            } else {
                awaitingPermissionReturn = false
                if (shouldLaunchInstallerAfterDownload) requestInstallOrPermission()
            }
        } else if (shouldLaunchInstallerAfterDownload && !state.isDownloading && state.verifiedApk != null) {
            requestInstallOrPermission()
        }
    }

    fun later() {
        shouldLaunchInstallerAfterDownload = false
        // Because of the check throttle, the prompt does not come back until a check runs after
        // the interval.
        state = state.copy(update = null)
    }

    fun startDownload() {
        val update = state.update ?: return
        if (state.isDownloading) return
        shouldLaunchInstallerAfterDownload = true
        // The old verified file is cleared so that a stale APK cannot be installed while the new
        // one downloads.
        state = state.copy(isDownloading = true, downloadedBytes = 0, error = null, verifiedApk = null)
        executor.execute {
            try {
                val apk = repository.download(update) { downloaded ->
                    mainHandler.post { state = state.copy(downloadedBytes = downloaded) }
                }
                mainHandler.post {
                    state = state.copy(isDownloading = false, error = null, verifiedApk = apk)
                    // The flag may have been cleared by later() while the download was running.
                    if (shouldLaunchInstallerAfterDownload) requestInstallOrPermission()
                }
            } catch (error: Exception) {
                mainHandler.post {
                    state = state.copy(isDownloading = false, downloadedBytes = 0, error = error.message ?: "The update could not be downloaded. Please retry.")
                }
            }
        }
    }

    fun install() {
        // Without a verified file this starts the download instead, and the download itself
        // requests the installer when it completes.
        if (state.verifiedApk == null) startDownload() else {
            shouldLaunchInstallerAfterDownload = true
            requestInstallOrPermission()
        }
    }

    private fun requestInstallOrPermission() {
        // Returns silently when no usable activity exists. The flag stays set, so onResume
        // retries.
        val activity = resumedActivity.current()?.takeIf { isUsableResumedActivity(it) } ?: return
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || canInstallPackages()) {
            state = state.copy(error = null, needsInstallPermission = false)
            // The flag is cleared before launching so that a later onResume does not open the
            // installer a second time.
            shouldLaunchInstallerAfterDownload = false
            installVerifiedApk(activity)
            return
        }
        state = state.copy(
            error = "Android requires your permission before this app can open the update installer.",
            needsInstallPermission = true
        )
        // This is set before leaving for settings, so the next onResume handles the result.
        awaitingPermissionReturn = true
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${activity.packageName}"))
        try {
            activity.startActivity(intent)
        } catch (_: Exception) {
            // If the settings screen cannot open, the installer is still tried and the message
            // tells the user how to grant the permission.
            awaitingPermissionReturn = false
            shouldLaunchInstallerAfterDownload = false
            state = state.copy(
                error = "If Android blocks installation, enable app installs for TVApplaunch\u042f in device settings, then retry.",
                needsInstallPermission = true
            )
            installVerifiedApk(activity)
        }
    }

    private fun canInstallPackages(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.O || getApplication<Application>().packageManager.canRequestPackageInstalls()

    private fun installVerifiedApk(activity: ComponentActivity) {
        val apk = state.verifiedApk ?: return
        // The bound activity may have changed or paused since the caller checked it.
        if (resumedActivity.current() !== activity || !isUsableResumedActivity(activity)) return
        // The downloaded file may have been removed after verification, so it must be downloaded
        // again.
        if (!apk.isFile) {
            state = state.copy(
                error = "The verified update file is no longer available. Download it again.",
                verifiedApk = null
            )
            return
        }
        // FileProvider rejects the call unless a provider with this authority is declared, and its
        // path configuration covers the file.
        val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.updatefiles", apk)
        val install = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // The read grant lets the installer open the content URI without access to the app's
            // files.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        try {
            activity.startActivity(install)
        } catch (_: Exception) {
            // The message tells a missing install permission apart from a device that has no
            // installer for the intent.
            state = state.copy(
                error = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !canInstallPackages()) {
                    "The installer could not start. Allow TVApplaunch\u042f to install apps in Android Settings, then retry."
                } else {
                    "No Android package installer is available on this device."
                },
                needsInstallPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !canInstallPackages()
            )
        }
    }

    private fun isUsableResumedActivity(activity: ComponentActivity): Boolean =
        resumedActivity.current() === activity && !activity.isFinishing && !activity.isDestroyed &&
            activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

    // Allows at most one update check per interval; the first call always passes.
    private fun reserveCheckSlot(): Boolean {
        // elapsedRealtime is monotonic, so changes to the wall clock cannot skip or repeat a
        // check.
        val now = SystemClock.elapsedRealtime()
        val previous = lastCheckElapsed
        // For example, with a 21,600,000 ms interval, a first check at 1,000 passes. A call at
        // 21,000,000 is refused because 20,999,000 is less than the interval, and one at
        // 21,601,000 passes. The slot is taken before the fetch, so a failed fetch still uses it
        // up.
        if (previous != Long.MIN_VALUE && now - previous < CHECK_INTERVAL_MS) return false
        lastCheckElapsed = now
        return true
    }

    override fun onCleared() {
        resumedActivity.clear()
        // shutdownNow interrupts a running check or download and drops queued tasks.
        executor.shutdownNow()
        super.onCleared()
    }

    private companion object {
        /**
         * Six hours in milliseconds.
         */
        const val CHECK_INTERVAL_MS = 6L * 60L * 60L * 1000L
    }
}
