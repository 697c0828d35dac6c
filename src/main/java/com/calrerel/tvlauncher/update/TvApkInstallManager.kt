/*
 * Runs the Pro-only flow for pending Studio APK installs on the TV: it lists them, downloads and
 * verifies one with byte progress, and hands the resulting file to Android's package installer.
 * Repository calls run one at a time on a single background thread, and their results are posted
 * to the main looper before being applied to state. An APK can be opened only after its own
 * download has succeeded. Opening waits for a usable resumed activity and, on Android O and later,
 * for the unknown-sources permission, and onResume picks the launch up again when the user comes
 * back. Each outcome is reported to Studio as a status string in the background.
 */
package com.calrerel.tvlauncher.update

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import com.calrerel.tvlauncher.data.TvApkInstall
import com.calrerel.tvlauncher.data.TvApkInstallRepository
import com.calrerel.tvlauncher.data.TvLicenseRepository
import java.io.File
import java.util.concurrent.Executors

class TvApkInstallManager(application: Application) : AndroidViewModel(application) {
    /**
     * Compose state, so any UI reading it recomposes on each replacement; the private setter means
     * only the methods below change it.
     */
    var state by mutableStateOf(TvApkInstallUiState())
        private set
    private val repository = TvApkInstallRepository(
        context = application,
        licenseRepository = TvLicenseRepository(application)
    )
    /**
     * With one thread, the fetch, the download and the status reports run in submission order, so
     * a report queued behind a long download waits for it to finish.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val resumedActivity = ResumedActivityBinding<ComponentActivity>()
    /**
     * Holds the flag last passed to loadPending; posted results check it when they arrive and are
     * dropped if Pro has been revoked since.
     */
    private var proAccess = false
    /**
     * Set when the user asks to open the installer and cleared only when a launch succeeds, fails
     * or is abandoned, so onResume can retry a launch that found no usable activity.
     */
    private var installerLaunchPending = false
    /**
     * True only while the unknown-sources settings screen that launchInstaller opened is in front;
     * the next onResume consumes it.
     */
    private var awaitingPermissionReturn = false

    fun bindResumedActivity(activity: ComponentActivity) = resumedActivity.bind(activity)

    fun unbindActivity(activity: ComponentActivity) = resumedActivity.unbind(activity)

    fun onResume(activity: ComponentActivity) {
        // Binding comes first because isUsableResumedActivity accepts only the activity that is
        // currently bound.
        bindResumedActivity(activity)
        // On return from settings there are three outcomes: if Pro was lost meanwhile, the launch
        // is abandoned; if permission is now granted, the launch is dispatched; otherwise the
        // pending flag is cleared so a denial does not loop back into settings.
        if (awaitingPermissionReturn) {
            if (!proAccess) {
                awaitingPermissionReturn = false
                installerLaunchPending = false
                state = state.copy(
                    error = "Pro access is no longer available. The Studio APK was not opened.",
                    needsInstallPermission = false
                )
                return
            }
            if (canInstallPackages()) {
                awaitingPermissionReturn = false
                dispatchInstallerAfterResume()
            } else {
                awaitingPermissionReturn = false
                installerLaunchPending = false
                state = state.copy(
                    needsInstallPermission = true,
                    error = "Allow app installs for TVApplaunchЯ in Android settings, then choose Open installer again."
                )
            }
            return
        }
        // Covers openInstaller calls that were made while no usable activity was bound.
        if (installerLaunchPending) {
            dispatchInstallerAfterResume()
        }
    }

    fun loadPending(pro: Boolean) {
        proAccess = pro
        // Without Pro, any verified file is deleted and the whole state is replaced with a fresh
        // one, which drops installs, progress and errors.
        if (!pro) {
            state.verifiedApk?.delete()
            installerLaunchPending = false
            awaitingPermissionReturn = false
            state = TvApkInstallUiState(
                message = "Activate or validate Pro on this TV to view Studio APK installs."
            )
            return
        }
        // Prevents overlapping fetches while one is already running.
        if (state.isLoading) return
        state = state.copy(
            isLoading = true,
            error = null,
            message = "Checking Studio for pending APK installs…"
        )
        executor.execute {
            val result = runCatching { repository.fetchPendingInstalls() }
            mainHandler.post {
                // If loadPending(false) ran during the fetch, its reset state is kept and the
                // result is discarded.
                if (!proAccess) return@post
                state = result.fold(
                    onSuccess = { installs ->
                        state.copy(
                            installs = installs,
                            isLoading = false,
                            message = if (installs.isEmpty()) {
                                "There are no pending Studio APK installs for this TV."
                            } else {
                                "${installs.size} Studio APK install${if (installs.size == 1) "" else "s"} pending. Nothing is downloaded until you choose an APK."
                            },
                            error = null
                        )
                    },
                    onFailure = { error ->
                        state.copy(
                            isLoading = false,
                            error = error.message ?: "Unable to check Studio APK installs.",
                            message = "Studio APK delivery could not be checked."
                        )
                    }
                )
            }
        }
    }

    fun download(install: TvApkInstall) {
        // Allows only one download at a time, and only for an install that is still in the current
        // list.
        if (!proAccess || state.downloadingId != null ||
            state.installs.none { it.id == install.id }
        ) return
        // Deleting the previous verified file first means state never holds more than one verified
        // APK.
        state.verifiedApk?.delete()
        state = state.copy(
            downloadingId = install.id,
            downloadedBytes = 0L,
            verifiedInstallId = null,
            verifiedApk = null,
            error = null,
            needsInstallPermission = false,
            message = "Downloading and verifying ${install.name}…"
        )
        executor.execute {
            val result = runCatching {
                // Progress arrives on the executor thread; each value is posted to main and
                // applied only while downloadingId still matches, so posts that land after a
                // non-Pro reset are ignored.
                repository.download(install) { downloaded ->
                    mainHandler.post {
                        if (state.downloadingId == install.id) {
                            state = state.copy(downloadedBytes = downloaded)
                        }
                    }
                }
            }
            mainHandler.post {
                // If Pro was revoked during the download, the file just produced is deleted and
                // the result is not shown.
                if (!proAccess) {
                    result.getOrNull()?.delete()
                    return@post
                }
                result.fold(
                    onSuccess = { apk ->
                        state = state.copy(
                            downloadingId = null,
                            downloadedBytes = install.sizeBytes,
                            verifiedInstallId = install.id,
                            verifiedApk = apk,
                            error = null,
                            message = "${install.name} was verified. Choose Open installer to review Android's install confirmation."
                        )
                    },
                    onFailure = { error ->
                        postInstallStatus(install.id, "failed")
                        state = state.copy(
                            downloadingId = null,
                            downloadedBytes = 0L,
                            verifiedInstallId = null,
                            verifiedApk = null,
                            error = error.message ?: "The APK could not be downloaded and verified.",
                            message = "Studio APK download failed."
                        )
                    }
                )
            }
        }
    }

    fun openInstaller(install: TvApkInstall) {
        // The given install must be the one whose download was verified.
        if (!proAccess || state.verifiedInstallId != install.id || state.verifiedApk == null) return
        // The pending flag is set before the activity check, so if no activity is usable now, the
        // next onResume launches the installer instead.
        installerLaunchPending = true
        val activity = resumedActivity.current()
        if (activity != null && isUsableResumedActivity(activity)) {
            launchInstaller(activity)
        }
    }

    fun dismiss(install: TvApkInstall) {
        // Refused while the list is loading or while this same install is downloading.
        if (!proAccess || state.isLoading || state.downloadingId == install.id) return
        // The verified file is discarded only if it belongs to the install being dismissed;
        // another install's verified APK is kept.
        val staleVerifiedApk = if (state.verifiedInstallId == install.id) state.verifiedApk else null
        state = state.copy(
            installs = state.installs.filterNot { it.id == install.id },
            verifiedInstallId = state.verifiedInstallId.takeIf { it != install.id },
            verifiedApk = if (state.verifiedInstallId == install.id) null else state.verifiedApk,
            error = null,
            message = "Studio APK install dismissed on this TV."
        )
        staleVerifiedApk?.delete()
        executor.execute {
            val result = runCatching { repository.updateStatus(install.id, "dismissed") }
            // A failed report only sets an error; the install is not put back in the local list.
            if (result.isFailure) {
                mainHandler.post {
                    state = state.copy(
                        error = result.exceptionOrNull()?.message ?: "Unable to report the dismissal to Studio."
                    )
                }
            }
        }
    }

    private fun dispatchInstallerAfterResume() {
        mainHandler.post {
            val activity = resumedActivity.current()
            // Conditions are checked again inside the post because the activity may have paused or
            // been replaced before the post runs.
            if (activity != null && installerLaunchPending && isUsableResumedActivity(activity)) {
                launchInstaller(activity)
            }
        }
    }

    private fun launchInstaller(activity: ComponentActivity) {
        // Checked again because this can be reached through posted callbacks after the conditions
        // have changed.
        if (!installerLaunchPending || !isUsableResumedActivity(activity)) return
        val apk = state.verifiedApk
        val installId = state.verifiedInstallId
        if (apk == null || installId == null) return
        // Only hand over APKs that still sit in the app's update cache directory.
        if (!apk.isFile || apk.parentFile?.canonicalFile != File(getApplication<Application>().cacheDir, "updates").canonicalFile
        ) {
            // Canonical paths resolve symbolic links and ".." segments, so a file outside the
            // updates directory does not match; the verified entry is then cleared, which forces a
            // new download.
            installerLaunchPending = false
            state = state.copy(
                verifiedInstallId = null,
                verifiedApk = null,
                error = "The verified APK is no longer available. Download it again."
            )
            return
        }
        // Before O, canInstallPackages always returns true, so this branch only runs on O and
        // later; installerLaunchPending stays set so onResume can continue once permission is
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !canInstallPackages()) {
            state = state.copy(
                needsInstallPermission = true,
                error = "Android requires permission before TVApplaunchЯ can open the APK installer."
            )
            awaitingPermissionReturn = true
            try {
                activity.startActivity(
                    Intent(
                        Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:${activity.packageName}")
                    )
                )
            } catch (_: Exception) {
                // If the settings screen cannot be started, both flags are cleared and the user
                // has to ask again.
                awaitingPermissionReturn = false
                installerLaunchPending = false
                state = state.copy(
                    error = "Enable app installs for TVApplaunchЯ in Android settings, then choose Open installer again."
                )
            }
            return
        }
        val uri = FileProvider.getUriForFile(
            activity,
            "${activity.packageName}.updatefiles",
            apk
        )
        // The read grant lets the installer open the content URI for the cached file.
        val installIntent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        try {
            activity.startActivity(installIntent)
            installerLaunchPending = false
            // The arguments are evaluated before copy builds the new state, so the message still
            // finds the install's name in the old list even though the same copy removes it.
            state = state.copy(
                installs = state.installs.filterNot { it.id == installId },
                verifiedInstallId = null,
                verifiedApk = null,
                error = null,
                message = "Android's installer was opened for ${state.installs.firstOrNull { it.id == installId }?.name ?: "the APK"}. Installation is not confirmed until you approve it in Android.",
                needsInstallPermission = false
            )
            postInstallStatus(installId, "installer_opened")
        } catch (_: Exception) {
            installerLaunchPending = false
            postInstallStatus(installId, "failed")
            state = state.copy(
                error = "No Android package installer could open this APK. The app has not been installed.",
                needsInstallPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !canInstallPackages()
            )
        }
    }

    /**
     * Reports are sent once; a failure is only shown as an error and is not retried.
     */
    private fun postInstallStatus(installId: String, status: String) {
        executor.execute {
            val result = runCatching { repository.updateStatus(installId, status) }
            if (result.isFailure) {
                mainHandler.post {
                    state = state.copy(
                        error = result.exceptionOrNull()?.message
                            ?: "Unable to report APK status to Studio."
                    )
                }
            }
        }
    }

    private fun canInstallPackages(): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
            getApplication<Application>().packageManager.canRequestPackageInstalls()
    }

    private fun isUsableResumedActivity(activity: ComponentActivity): Boolean {
        // The identity check rejects an activity that a newer bound instance has replaced, for
        // example after recreation.
        return resumedActivity.current() === activity &&
            !activity.isFinishing &&
            !activity.isDestroyed &&
            activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
    }

    override fun onCleared() {
        resumedActivity.clear()
        // shutdownNow interrupts the running task and drops queued ones, so status reports that
        // have not started are never sent.
        executor.shutdownNow()
        super.onCleared()
    }
}
