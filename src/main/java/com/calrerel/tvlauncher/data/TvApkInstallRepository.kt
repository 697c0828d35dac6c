/*
 * Lists, downloads and reports on server-pushed APK installs over HTTPS, using a bearer token from
 * the license repository. fetchPendingInstalls and updateStatus go through request, which reads a
 * size-capped JSON reply. download streams the APK itself. All three get their connection from
 * openConnection, which checks the path and host first. Every install passes validateInstall
 * before use. Downloads land in the private cache under random names and get the .apk name only
 * after size and SHA-256 match.
 */
package com.calrerel.tvlauncher.data

import android.content.Context
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class TvApkInstallRepository(
    context: Context,
    private val licenseRepository: TvLicenseRepository
) {
    private val appContext = context.applicationContext
    /**
     * Created on the first download if it does not exist yet.
     */
    private val updateDirectory = File(appContext.cacheDir, "updates")

    @Throws(IOException::class)
    fun fetchPendingInstalls(): List<TvApkInstall> {
        // A reply without an "installs" array fails here rather than yielding an empty list, and
        // that includes an empty body, which request turns into an empty object.
        val installs = request("/tv/device/apk-installs").opt("installs") as? JSONArray
            ?: throw IOException("The Studio APK install list was invalid.")
        // The count is capped before any entry is parsed.
        if (installs.length() > MAX_PENDING_INSTALLS) {
            throw IOException("The Studio APK install list exceeded the safe limit.")
        }
        // A single bad entry throws and aborts the whole list, so there is no partial result.
        return (0 until installs.length()).map { index ->
            val item = installs.optJSONObject(index)
                ?: throw IOException("The Studio APK install list contained invalid metadata.")
            validateInstall(
                TvApkInstall(
                    id = item.opt("id") as? String ?: throw IOException("Studio APK install ID is invalid."),
                    assetId = item.opt("assetId") as? String ?: throw IOException("Studio APK asset ID is invalid."),
                    name = item.opt("name") as? String ?: throw IOException("Studio APK filename is invalid."),
                    sizeBytes = item.opt("sizeBytes").strictLong("Studio APK size is invalid."),
                    sha256 = item.opt("sha256") as? String ?: throw IOException("Studio APK checksum is invalid."),
                    createdAt = item.opt("createdAt") as? String ?: ""
                )
            )
        }
    }

    @Throws(IOException::class)
    fun download(install: TvApkInstall, onProgress: (Long) -> Unit): File {
        // This validates again, because callers may pass an install that did not come from
        // fetchPendingInstalls.
        val safeInstall = validateInstall(install)
        if (!updateDirectory.isDirectory && !updateDirectory.mkdirs()) {
            throw IOException("Private APK storage is unavailable.")
        }
        // Both names are random, so the server-supplied filename never becomes part of a path.
        val destination = File(updateDirectory, "${UUID.randomUUID()}.apk")
        val temporary = File(updateDirectory, "${UUID.randomUUID()}.part")
        // validatePathSegment limits the ID to letters, digits, underscore and hyphen, so encoding
        // leaves it unchanged.
        val connection = openConnection(
            "/tv/device/apk-installs/${URLEncoder.encode(safeInstall.id, Charsets.UTF_8.name())}/download"
        )
        try {
            val status = connection.responseCode
            // Redirects are disabled, so a 3xx reply also fails here.
            if (status !in 200..299) throw httpError(status)
            // A missing or unparsable header gives -1 and skips this early check, but the byte
            // count below still enforces the size.
            val advertisedSize = connection.getHeaderField("Content-Length")?.toLongOrNull() ?: -1L
            if (advertisedSize != -1L && advertisedSize != safeInstall.sizeBytes) {
                throw IOException("Downloaded APK size did not match Studio metadata.")
            }

            val digest = MessageDigest.getInstance("SHA-256")
            var transferredBytes = 0L
            connection.inputStream.use { input ->
                FileOutputStream(temporary).use { output ->
                    val buffer = ByteArray(16 * 1024)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        transferredBytes += read
                        // This is checked before the chunk is written, so the file never grows
                        // past the expected size. For example, with sizeBytes 1000, a read that
                        // brings the total to 1005 throws before those bytes are stored.
                        if (transferredBytes > safeInstall.sizeBytes || transferredBytes > MAX_APK_SIZE_BYTES) {
                            throw IOException("Downloaded APK exceeded its permitted size.")
                        }
                        digest.update(buffer, 0, read)
                        output.write(buffer, 0, read)
                        // This reports the running total, not the chunk size, on the downloading
                        // thread.
                        onProgress(transferredBytes)
                    }
                    // Forces the bytes to storage before the file is closed and renamed.
                    output.fd.sync()
                }
            }
            // Catches a stream that ended early, since the loop only guards against too many
            // bytes.
            if (transferredBytes != safeInstall.sizeBytes) {
                throw IOException("Downloaded APK size did not match Studio metadata.")
            }
            // The 32 digest bytes become 64 lowercase hex digits, the same form validateInstall
            // requires, and the comparison ignores case.
            val checksum = digest.digest().joinToString("") { "%02x".format(it) }
            if (!checksum.equals(safeInstall.sha256, ignoreCase = true)) {
                throw IOException("Downloaded APK checksum verification failed.")
            }
            // Only a file that passed both checks gets the .apk name.
            if (!temporary.renameTo(destination)) {
                throw IOException("Unable to save the verified APK privately.")
            }
            return destination
        } catch (error: Exception) {
            // Any failure, including a throwing progress callback, removes both files before
            // rethrowing. Deleting a file that was never created just returns false.
            temporary.delete()
            destination.delete()
            throw error
        } finally {
            connection.disconnect()
        }
    }

    @Throws(IOException::class)
    fun updateStatus(installId: String, status: String) {
        // Other values throw IllegalArgumentException, not IOException.
        require(status in setOf("dismissed", "installer_opened", "failed"))
        // The reply is parsed but ignored, so only a non-2xx status or bad JSON surfaces.
        request(
            "/tv/device/apk-installs/${URLEncoder.encode(validatePathSegment(installId), Charsets.UTF_8.name())}/status",
            method = "POST",
            body = JSONObject().put("status", status).toString()
        )
    }

    @Throws(IOException::class)
    private fun request(path: String, method: String = "GET", body: String? = null): JSONObject {
        validatePath(path)
        val connection = openConnection(path).apply {
            requestMethod = method
            if (body != null) {
                // doOutput must be set before the output stream is used to send a body.
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
            }
        }
        return try {
            if (body != null) {
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
            val status = connection.responseCode
            if (status !in 200..299) throw httpError(status)
            val bytes = connection.inputStream.use { input ->
                val output = ByteArrayOutputStream()
                val buffer = ByteArray(8 * 1024)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    // The check runs before copying, so the buffer never exceeds 262,144 bytes.
                    if (output.size() + read > MAX_JSON_BYTES) {
                        throw IOException("Studio APK response exceeded the safe size limit.")
                    }
                    output.write(buffer, 0, read)
                }
                output.toByteArray()
            }
            // An empty 2xx body becomes an empty object instead of a parse error.
            if (bytes.isEmpty()) JSONObject() else try {
                JSONObject(bytes.toString(Charsets.UTF_8))
            } catch (error: Exception) {
                // Any parse failure, including a top-level array, is rethrown as IOException to
                // match the declared exception.
                throw IOException("Studio returned an invalid APK response.")
            }
        } finally {
            connection.disconnect()
        }
    }

    private fun openConnection(path: String): HttpURLConnection {
        validatePath(path)
        val token = licenseRepository.requireDeviceToken()
        val url = URL("$API_ROOT$path")
        // Port -1 means no explicit port, which for https means 443.
        if (url.protocol != "https" || url.host != TRUSTED_HOST || url.port !in setOf(-1, 443)) {
            throw IOException("Studio APK delivery requires the trusted HTTPS service.")
        }
        return (url.openConnection() as HttpURLConnection).apply {
            connectTimeout = NETWORK_TIMEOUT_MS
            readTimeout = NETWORK_TIMEOUT_MS
            // The bearer token is therefore only sent to the checked host.
            instanceFollowRedirects = false
            setRequestProperty("Accept", "application/json, application/vnd.android.package-archive")
            setRequestProperty("Authorization", "Bearer $token")
        }
    }

    /**
     * 401 and 403 share one message, and any other non-2xx code reports its number.
     */
    private fun httpError(status: Int): IOException = when (status) {
        401, 403 -> IOException("Pro access is no longer valid for Studio APK delivery. Validate Pro and try again.")
        404 -> IOException("This Studio APK is no longer available.")
        else -> IOException("Studio APK service returned HTTP $status.")
    }

    /**
     * Returns its argument unchanged, so it can wrap a constructor call.
     */
    private fun validateInstall(install: TvApkInstall): TvApkInstall {
        validatePathSegment(install.id)
        validatePathSegment(install.assetId)
        val safeName = install.name
        // The name is only checked and is never used as a file name here. It is rejected if blank,
        // over 180 characters, or containing control characters or either slash, and "." and ".."
        // are also rejected.
        if (safeName.isBlank() || safeName.length > MAX_FILENAME_LENGTH ||
            safeName.any { it.isISOControl() || it == '/' || it == '\\' } ||
            safeName == "." || safeName == ".."
        ) {
            throw IOException("Studio supplied an unsafe APK filename.")
        }
        // Zero and negative sizes are rejected too.
        if (install.sizeBytes !in 1..MAX_APK_SIZE_BYTES) {
            throw IOException("This APK exceeds the safe download size limit.")
        }
        // Exactly 64 hex digits, the length of a SHA-256 hex string.
        if (!install.sha256.matches(Regex("[a-fA-F0-9]{64}"))) {
            throw IOException("Studio supplied an invalid APK checksum.")
        }
        return install
    }

    private fun validatePath(path: String) {
        // The trailing slash in the prefix rejects paths such as "/tv/device/apk-installsX".
        val allowed = path == "/tv/device/apk-installs" ||
            path.startsWith("/tv/device/apk-installs/")
        // Refusing "?" and "#" means the path cannot add a query or fragment.
        if (!allowed || path.contains("..") || path.contains('\\') || path.contains('?') || path.contains('#')) {
            throw IOException("Invalid Studio APK request path.")
        }
    }

    private fun validatePathSegment(value: String): String {
        if (!value.matches(Regex("[A-Za-z0-9_-]{1,128}"))) {
            throw IOException("Studio supplied an invalid APK identifier.")
        }
        return value
    }

    // Accepts only integral JSON numbers.
    private fun Any?.strictLong(error: String): Long = when (this) {
        is Byte -> toLong()
        is Short -> toLong()
        is Int -> toLong()
        is Long -> this
        else -> throw IOException(error)
    }

    private companion object {
        const val API_ROOT = "https://studio.tvlauncher.example/api"
        const val TRUSTED_HOST = "studio.tvlauncher.example"
        /**
         * This applies separately to connecting and to each read, so a slow but steady download is
         * not cut off.
         */
        const val NETWORK_TIMEOUT_MS = 15_000
        const val MAX_PENDING_INSTALLS = 50
        const val MAX_JSON_BYTES = 256 * 1024
        const val MAX_FILENAME_LENGTH = 180
        /**
         * This equals 314,572,800 bytes and bounds both the metadata and the streamed bytes.
         */
        const val MAX_APK_SIZE_BYTES = 300L * 1024L * 1024L
    }
}
