/*
 * Checks a remote JSON metadata document for a newer build and downloads the APK it names into the
 * app cache, checking its size and SHA-256 digest. fetchAvailableUpdate reads at most 32 KiB of
 * metadata and parses each field strictly. It passes the fields through validateUpdateMetadata and
 * returns them only when isNewerUpdate accepts the installed version code. download takes that
 * metadata and streams the APK into one fixed file. That file is deleted at the start of each
 * download and on any failure, so a File is returned only after every check passes.
 */
package com.calrerel.tvlauncher.update

import android.content.Context
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

class TvUpdateRepository(context: Context) {
    private val appContext = context.applicationContext
    private val updateDirectory = File(appContext.cacheDir, "updates")
    /**
     * Every download writes to this one path, so each call replaces the previous file.
     */
    private val updateFile = File(updateDirectory, "verified-tv-update.apk")

    fun fetchAvailableUpdate(installedVersionCode: Int): TvUpdateMetadata? {
        val connection = (URL(METADATA_URL).openConnection() as HttpURLConnection).apply {
            connectTimeout = NETWORK_TIMEOUT_MS
            readTimeout = NETWORK_TIMEOUT_MS
            // Redirects are not followed, so a 3xx reply fails the HTTP_OK check below.
            instanceFollowRedirects = false
        }
        try {
            check(connection.responseCode == HttpURLConnection.HTTP_OK) {
                "Update check returned HTTP ${connection.responseCode}."
            }
            val metadataText = connection.inputStream.use { input ->
                val output = ByteArrayOutputStream()
                val buffer = ByteArray(4096)
                while (true) {
                    val read = input.read(buffer)
                    if (read == -1) break
                    // Checked before writing: with 30720 bytes held and a 4096-byte read, 34816
                    // exceeds 32768 and the read aborts.
                    check(output.size() + read <= MAX_METADATA_BYTES) { "Update metadata is too large." }
                    output.write(buffer, 0, read)
                }
                String(output.toByteArray(), Charsets.UTF_8)
            }
            val json = JSONObject(metadataText)
            // Only integral JSON numbers pass; a value such as 3.0 or "3" throws.
            val rawVersionCode = json.opt("versionCode").asStrictLong("Update version code is invalid.")
            val sizeBytes = json.opt("sizeBytes").asStrictLong("Update size is invalid.")
            val metadata = validateUpdateMetadata(
                versionCode = rawVersionCode
                    .let { value ->
                        require(value in Int.MIN_VALUE.toLong()..Int.MAX_VALUE.toLong()) { "Update version code is invalid." }
                        value.toInt()
                    },
                versionName = json.opt("versionName") as? String ?: throw IllegalArgumentException("Update version name is invalid."),
                apkUrl = json.opt("apkUrl") as? String ?: throw IllegalArgumentException("Update APK URL is invalid."),
                sha256 = json.opt("sha256") as? String ?: throw IllegalArgumentException("Update checksum is invalid."),
                sizeBytes = sizeBytes,
            )
            // Returns null for valid metadata that isNewerUpdate does not accept.
            return metadata.takeIf { isNewerUpdate(it.versionCode, installedVersionCode) }
        } finally {
            // Runs on success and on every thrown exception.
            connection.disconnect()
        }
    }

    fun download(metadata: TvUpdateMetadata, onProgress: (Long) -> Unit): File {
        check(updateDirectory.isDirectory || updateDirectory.mkdirs()) { "Update storage is unavailable." }
        // Removes any earlier file so a stale APK cannot be mistaken for this download.
        updateFile.delete()
        val connection = (URL(metadata.apkUrl).openConnection() as HttpURLConnection).apply {
            connectTimeout = NETWORK_TIMEOUT_MS
            readTimeout = NETWORK_TIMEOUT_MS
            instanceFollowRedirects = false
        }
        try {
            check(connection.responseCode == HttpURLConnection.HTTP_OK) {
                "APK download returned HTTP ${connection.responseCode}."
            }
            // -1 when the server sends no usable Content-Length header.
            val declaredLength = connection.getHeaderField("Content-Length")?.toLongOrNull() ?: -1L
            // A declared length that differs from the metadata fails before any body bytes are
            // read.
            check(declaredLength == -1L || declaredLength == metadata.sizeBytes) {
                "Downloaded APK size does not match update metadata."
            }
            val digest = MessageDigest.getInstance("SHA-256")
            var writtenBytes = 0L
            connection.inputStream.use { input ->
                updateFile.outputStream().use { output ->
                    val buffer = ByteArray(16 * 1024)
                    while (true) {
                        val read = input.read(buffer)
                        if (read == -1) break
                        writtenBytes += read
                        // Stops as soon as the running total passes either limit, so the file
                        // never grows past the expected size.
                        check(writtenBytes <= metadata.sizeBytes && writtenBytes <= MAX_UPDATE_SIZE_BYTES) {
                            "Downloaded APK is larger than expected."
                        }
                        digest.update(buffer, 0, read)
                        output.write(buffer, 0, read)
                        onProgress(writtenBytes)
                    }
                    // Flushes the bytes to storage before the file is returned.
                    output.fd.sync()
                }
            }
            // Catches a body that ended early, which the per-chunk check cannot detect.
            check(writtenBytes == metadata.sizeBytes) { "Downloaded APK size does not match update metadata." }
            // Lowercase two-digit hex per byte, compared case-insensitively, so an uppercase
            // checksum in the metadata also matches.
            val actualSha = digest.digest().joinToString("") { "%02x".format(it) }
            check(actualSha.equals(metadata.sha256, ignoreCase = true)) {
                "Downloaded APK checksum verification failed."
            }
            return updateFile
        } catch (error: Exception) {
            // Deletes partial or mismatched data, then rethrows the original error.
            updateFile.delete()
            throw error
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        const val METADATA_URL = "https://updates.example/downloads/latest.json"
        const val NETWORK_TIMEOUT_MS = 10_000
        private const val MAX_METADATA_BYTES = 32 * 1024
    }
}

/**
 * Accepts only boxed integral types; Double, String, null and JSONObject.NULL throw with the given
 * message.
 */
private fun Any?.asStrictLong(errorMessage: String): Long = when (this) {
    is Int -> toLong()
    is Long -> this
    is Short -> toLong()
    is Byte -> toLong()
    else -> throw IllegalArgumentException(errorMessage)
}
