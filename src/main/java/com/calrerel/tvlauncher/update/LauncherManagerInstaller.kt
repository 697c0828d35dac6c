/*
 * Downloads one fixed Launcher Manager APK into the app's private cache, checks it, and hands it
 * to Android's package installer through whichever activity is currently resumed. install either
 * starts a background download on a single-thread executor or, if a file verified earlier is still
 * present, goes straight to dispatchInstaller. The worker sends its progress and its result back
 * to the main looper through handler posts. dispatchInstaller only launches from a resumed
 * activity. When install permission is missing, it opens the settings screen and sets
 * awaitingPermission so the next onResume can check again and continue.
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
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.Executors

internal class LauncherManagerInstaller(application: Application) : AndroidViewModel(application) {
    /**
     * Keeps the download off the main thread; install's isDownloading guard stops a second
     * download from being queued behind the first.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val handler = Handler(Looper.getMainLooper())
    private val resumedActivity = ResumedActivityBinding<ComponentActivity>()
    /**
     * Final cache location; the partial download is renamed onto it only after every check passes.
     */
    private val apk = File(
        File(application.cacheDir, "updates"),
        "launcher-manager-atv-1.0.4.apk"
    )
    /**
     * Becomes true only after downloadVerifiedApk succeeds; it is cleared when a download fails or
     * when dispatchInstaller finds the file unusable.
     */
    private var verified = false
    /**
     * Means an installer launch is still owed, so onResume retries it; it is cleared once the
     * installer is launched or the attempt is abandoned.
     */
    private var installerPending = false
    /**
     * Set after the unknown-sources settings screen is opened, so the next onResume checks the
     * permission exactly once.
     */
    private var awaitingPermission = false
    /**
     * Compose state, so each copy assignment recomposes any UI that reads state.
     */
    private var stateHolder by mutableStateOf(LauncherManagerInstallUiState())
    val state: LauncherManagerInstallUiState get() = stateHolder

    /**
     * Cleared by onCleared; posted download results check it and delete the file instead of
     * touching state.
     */
    @Volatile
    private var active = true

    fun onResume(activity: ComponentActivity) {
        // Binds before anything else so a pending dispatchInstaller post can find this activity.
        resumedActivity.bind(activity)
        if (awaitingPermission) {
            awaitingPermission = false
            // Returning from settings without permission drops the pending launch, so settings are
            // not reopened in a loop.
            if (!canInstallPackages()) {
                installerPending = false
                stateHolder = stateHolder.copy(
                    error = "Allow app installs for TVApplaunchЯ in Android settings, then select Download & install again."
                )
                return
            }
        }
        if (installerPending) dispatchInstaller()
    }

    fun unbindActivity(activity: ComponentActivity) {
        resumedActivity.unbind(activity)
    }

    /**
     * Ignored while a download or installer launch is in progress, so repeated taps cannot start a
     * second download.
     */
    fun install() {
        if (stateHolder.isDownloading || installerPending) return
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            stateHolder = stateHolder.copy(
                error = "Launcher Manager 1.0.4 needs Android TV 7 or later. Nothing was installed."
            )
            return
        }

        // Reuses a file that was verified during this ViewModel's lifetime; a fresh instance
        // starts with verified false and downloads again.
        if (verified && apk.isFile) {
            installerPending = true
            stateHolder = stateHolder.copy(error = null)
            dispatchInstaller()
            return
        }

        // Replaces the whole state, which clears any earlier error and progress.
        stateHolder = LauncherManagerInstallUiState(
            isDownloading = true,
            message = "Downloading Launcher Manager 1.0.4 (Android TV)…"
        )
        executor.execute {
            val result = runCatching { downloadVerifiedApk() }
            handler.post {
                // The ViewModel was cleared while the download ran, so the file is deleted and
                // nothing is shown.
                if (!active) {
                    result.getOrNull()?.delete()
                    return@post
                }
                result.onSuccess {
                    verified = true
                    // Set before dispatchInstaller so its posted check passes; if no activity is
                    // resumed, onResume picks the launch up later.
                    installerPending = true
                    stateHolder = stateHolder.copy(
                        isDownloading = false,
                        downloadedBytes = SIZE_BYTES,
                        message = "Download verified. Opening Android's installer for your approval…"
                    )
                    dispatchInstaller()
                }.onFailure {
                    verified = false
                    stateHolder = stateHolder.copy(
                        isDownloading = false,
                        message = "",
                        error = it.message ?: "Launcher Manager download failed. Nothing was installed."
                    )
                }
            }
        }
    }

    /**
     * Runs on the executor. It checks the URL, streams to a partial file while hashing and capping
     * the size, checks the package, then renames the file into place.
     */
    private fun downloadVerifiedApk(): File {
        val source = URL(DOWNLOAD_URL)
        // URL.getPort returns -1 when no port is written, so only the default or an explicit 443
        // passes.
        if (source.protocol != "https" ||
            source.host != "apkhost.example" ||
            source.port !in setOf(-1, 443)
        ) {
            throw IOException("The Launcher Manager download must use the official HTTPS website.")
        }
        val directory = apk.parentFile ?: throw IOException("Private APK storage is unavailable.")
        if (!directory.isDirectory && !directory.mkdirs()) {
            throw IOException("Private APK storage is unavailable.")
        }
        val partial = File(directory, "launcher-manager-atv-1.0.4-download.apk")
        val connection = (source.openConnection() as HttpURLConnection).apply {
            connectTimeout = 15_000
            readTimeout = 15_000
            // With redirects off, any 3xx response fails the HTTP_OK check instead of being
            // fetched from another host.
            instanceFollowRedirects = false
        }
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("Website download returned HTTP ${connection.responseCode}. Nothing was installed.")
            }
            // A missing or non-numeric header is allowed here; the streaming cap below still
            // enforces the size.
            val declared = connection.getHeaderField("Content-Length")?.toLongOrNull()
            if (declared != null && declared != SIZE_BYTES) {
                throw IOException("The download size did not match the verified APK.")
            }
            val digest = MessageDigest.getInstance("SHA-256")
            var total = 0L
            connection.inputStream.use { input ->
                partial.outputStream().use { output ->
                    val buffer = ByteArray(16 * 1024)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        total += read
                        // Aborts as soon as more bytes than expected arrive, so an oversized
                        // response is never fully written.
                        if (total > SIZE_BYTES) {
                            throw IOException("The download exceeded the verified APK size.")
                        }
                        digest.update(buffer, 0, read)
                        output.write(buffer, 0, read)
                        // Snapshot the count so the posted update shows this chunk's progress.
                        val downloaded = total
                        handler.post {
                            // A chunk update posted late is dropped once the download has finished
                            // or failed, so it cannot overwrite the final state.
                            if (stateHolder.isDownloading) {
                                stateHolder = stateHolder.copy(downloadedBytes = downloaded)
                            }
                        }
                    }
                    // Forces the bytes to disk before the file is checked and renamed.
                    output.fd.sync()
                }
            }
            // Each digest byte becomes two lowercase hex digits (0x0a becomes "0a"), and the
            // result is compared with SHA256 ignoring case.
            if (total != SIZE_BYTES ||
                digest.digest().joinToString("") { "%02x".format(it) }
                    .equals(SHA256, ignoreCase = true).not()
            ) {
                throw IOException("Launcher Manager failed the size or SHA-256 check. Nothing was installed.")
            }
            // Returns null for an unparseable archive, and the safe-call comparison then fails the
            // check.
            val packageInfo = getApplication<Application>().packageManager
                .getPackageArchiveInfo(partial.path, 0)
            if (packageInfo?.packageName != PACKAGE_NAME ||
                packageInfo.versionCode != 104
            ) {
                throw IOException("The download is not Launcher Manager 1.0.4 for Android TV.")
            }
            // Removes the old file first, because renameTo can fail when the target exists.
            if (apk.exists() && !apk.delete()) {
                throw IOException("Unable to replace the old cached APK.")
            }
            if (!partial.renameTo(apk)) {
                throw IOException("Unable to save the verified APK.")
            }
            return apk
        } catch (error: Exception) {
            // Both files are deleted on any failure, so install can never reuse a half-checked
            // APK.
            partial.delete()
            apk.delete()
            throw error
        } finally {
            connection.disconnect()
        }
    }

    private fun dispatchInstaller() {
        handler.post {
            val activity = resumedActivity.current()
            // Returns quietly and leaves installerPending set, so a later onResume retries.
            if (activity == null || !installerPending ||
                activity.isFinishing || activity.isDestroyed ||
                !activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
            ) {
                return@post
            }
            if (!verified || !apk.isFile ||
                apk.parentFile?.canonicalFile != File(activity.cacheDir, "updates").canonicalFile
            ) {
                verified = false
                installerPending = false
                stateHolder = stateHolder.copy(
                    error = "The verified APK is unavailable. Download it again."
                )
                return@post
            }
            // On API 26 and above the app needs per-app install permission, so the settings screen
            // for this package is opened instead.
            if (!canInstallPackages()) {
                awaitingPermission = true
                stateHolder = stateHolder.copy(
                    message = "Android must allow TVApplaunchЯ to open the installer.",
                    error = null
                )
                try {
                    activity.startActivity(
                        Intent(
                            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:${activity.packageName}")
                        )
                    )
                } catch (_: Exception) {
                    // No activity could handle the settings intent, so the whole flow is
                    // abandoned.
                    awaitingPermission = false
                    installerPending = false
                    stateHolder = stateHolder.copy(
                        error = "Enable app installs for TVApplaunchЯ in TV Settings, then try again."
                    )
                }
                return@post
            }
            try {
                // Throws if the authority or the file path is not configured for FileProvider,
                // which lands in the catch below.
                val uri = FileProvider.getUriForFile(
                    activity,
                    "${activity.packageName}.updatefiles",
                    apk
                )
                activity.startActivity(
                    Intent(Intent.ACTION_VIEW).apply {
                        setDataAndType(uri, "application/vnd.android.package-archive")
                        // Lets the installer read the content URI without broader file access.
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                )
                // Cleared only once startActivity returns; whether the user actually installs is
                // never observed.
                installerPending = false
                stateHolder = stateHolder.copy(
                    message = "Android's installer opened. Confirm the app and choose Install there. TVApplaunchЯ cannot confirm installation automatically.",
                    error = null
                )
            } catch (_: Exception) {
                installerPending = false
                stateHolder = stateHolder.copy(
                    error = "No Android package installer could open the APK. Nothing was installed."
                )
            }
        }
    }

    /**
     * Below API 26 no per-app check is made and this returns true.
     */
    private fun canInstallPackages(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
            getApplication<Application>().packageManager.canRequestPackageInstalls()

    override fun onCleared() {
        // Set first so that results posted afterward are dropped; shutdownNow then interrupts the
        // worker.
        active = false
        resumedActivity.clear()
        executor.shutdownNow()
        super.onCleared()
    }

    private companion object {
        /**
         * The size and hash are checked together, so changing the file means updating all of these
         * values.
         */
        const val DOWNLOAD_URL = "https://apkhost.example/downloads/Launcher-Manager-ATV-1.0.4.apk"
        const val PACKAGE_NAME = "com.wolf.google.lm"
        const val SHA256 = "582ad9e16eb9d01157cdcd3b967c552a6f2ad3df462f9c92bca82c3ab6867647"
        const val SIZE_BYTES = 1458054L
    }
}
