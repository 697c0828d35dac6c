/*
 * Keeps this TV's Pro license state in one AES-GCM encrypted file and talks to the license service
 * to activate codes and re-check tokens. Every public operation reads the whole record through
 * readOrCreate, changes it with copy, and saves it back through write. The record holds the device
 * id, the license token, the last validation result, the Pro expiry and the Play billing session
 * fields. Methods lock this repository first and then ProSessionEpoch, and each write that depends
 * on an epoch is checked while both locks are held. Network failures fall back to the cached
 * record through offlineStatus.
 */
package com.calrerel.tvlauncher.data

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyStore
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.json.JSONObject

/**
 * Holds no license data in memory, so every call sees whatever the encrypted file holds at that
 * moment.
 */
class TvLicenseRepository(context: Context) {
    /**
     * The application context is used instead of the passed context, so the repository does not
     * keep an Activity alive.
     */
    private val appContext = context.applicationContext
    private val licenseFile = File(appContext.filesDir, "tv-license.enc")
    /**
     * ignoreUnknownKeys lets a record that has extra fields still decode, and encodeDefaults
     * writes fields even when they hold default values.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    /**
     * Answers from the stored record and the current time only, with no network call, although the
     * first call creates and saves a new record.
     */
    @Synchronized
    fun localStatus(): TvLicenseStatus = cachedLicenseStatus(readOrCreate(), System.currentTimeMillis())

    @Synchronized
    internal fun deviceId(): String = readOrCreate().deviceId

    @Synchronized
    internal fun storedPlaySession(): Pair<String, String>? {
        val value = readOrCreate()
        val appUserId = value.playAppUserId ?: return null
        val claimToken = value.playClaimToken ?: return null
        return appUserId to claimToken
    }

    @Synchronized
    internal fun isSignedOut(): Boolean = readOrCreate().signedOut

    @Synchronized
    internal fun playSessionNeedsRenewal(now: Long = System.currentTimeMillis()): Boolean {
        val updatedAt = readOrCreate().playSessionUpdatedAtEpochMs
        return updatedAt <= 0L || now < updatedAt || now - updatedAt >= PLAY_SESSION_RENEW_AFTER_MS
    }

    @Synchronized
    internal fun storePlaySession(appUserId: String, claimToken: String, epoch: Long) {
        require(appUserId.isNotBlank() && claimToken.isNotBlank()) {
            "Play billing session response was incomplete."
        }
        // The repository monitor is already held here; ProSessionEpoch is always locked second,
        // and that order is the same in every method of this class.
        synchronized(ProSessionEpoch) {
            ProSessionEpoch.requireCurrent(epoch)
            write(
                readOrCreate().copy(
                    playAppUserId = appUserId,
                    playClaimToken = claimToken,
                    playSessionUpdatedAtEpochMs = System.currentTimeMillis(),
                ),
            )
        }
    }

    @Synchronized
    internal fun storedPlayActivationCode(): String? = readOrCreate().lastPlayActivationCode

    @Synchronized
    internal fun storePlayActivationCode(code: String, epoch: Long) {
        require(code.isNotBlank()) { "Play activation code was empty." }
        synchronized(ProSessionEpoch) {
            ProSessionEpoch.requireCurrent(epoch)
            write(readOrCreate().copy(lastPlayActivationCode = code))
        }
    }

    @Synchronized
    fun signOutLocally(): TvLicenseStatus {
        synchronized(ProSessionEpoch) {
            write(signedOutLicense(readOrCreate()))
            ProSessionEpoch.invalidate()
        }
        return TvLicenseStatus(
            hasProAccess = false,
            message = "Signed out locally. Remove this TV's slot in Studio if needed.",
        )
    }

    @Synchronized
    fun activate(code: String, epoch: Long = ProSessionEpoch.capture()): TvLicenseStatus {
        val normalized = code.trim()
        require(normalized.isNotEmpty()) { "Enter an activation code." }
        val current = readOrCreate()
        // Service errors and IO errors both become IllegalStateException, with text that
        // activationFailureMessage builds from the status code or from the network-failure flag.
        val response = try {
            request(
                "/activate",
                "POST",
                JSONObject()
                    .put("code", normalized)
                    .put("deviceId", current.deviceId),
            )
        } catch (error: LicenseHttpException) {
            throw IllegalStateException(
                activationFailureMessage(statusCode = error.statusCode),
            )
        } catch (e: IOException) {
            throw IllegalStateException(
                activationFailureMessage(networkFailure = true),
            )
        }

        val active = response.requiredActive()
        val freshToken = (response.opt("licenseToken") as? String)?.takeIf { it.isNotBlank() }
        // A rejected code leaves the file untouched. If a token is already stored, validate
        // re-checks it, so the user learns whether the existing Pro license still holds.
        if (!active) {
            val status = if (current.licenseToken != null) validate() else TvLicenseStatus()
            return status.copy(
                message = if (status.hasProAccess) {
                    "That code was not activated. Your existing Pro license remains active."
                } else {
                    "The code was not activated. Check it and try again."
                },
            )
        }
        requireNotNull(freshToken) {
            "Pro activation response did not contain a license token."
        }
        val expiry = response.proExpiry()
        // An expiry that is already in the past is refused before anything is saved. For example,
        // an expiry of 5,000 checked at now 5,000 throws.
        if (expiry != null && System.currentTimeMillis() >= expiry) {
            throw IllegalArgumentException("This test code has expired.")
        }
        val updated = current.copy(
            licenseToken = freshToken,
            lastValidatedAt = System.currentTimeMillis(),
            lastServerActive = true,
            proExpiresAt = expiry,
        )
        // Saving also clears signedOut, so a successful activation undoes an earlier local
        // sign-out.
        synchronized(ProSessionEpoch) {
            ProSessionEpoch.requireCurrent(epoch)
            write(updated.copy(signedOut = false))
        }
        return TvLicenseStatus(
            hasProAccess = true,
            message = "Pro is active on this TV.",
            lastValidatedAtEpochMs = updated.lastValidatedAt,
            proExpiresAtEpochMs = expiry,
        )
    }

    @Synchronized
    fun validate(): TvLicenseStatus {
        // Captures the epoch before the request, so the write after the response is checked
        // against the epoch that was current when validation began.
        val validationEpoch = ProSessionEpoch.capture()
        val current = readOrCreate()
        // With no token there is nothing to check, and the free-plan status comes back without any
        // request.
        val token = current.licenseToken ?: return TvLicenseStatus(
            hasProAccess = false,
            message = "Free plan · no Pro code activated",
        )
        return try {
            val response = request("/status", "GET", bearerToken = token)
            val active = response.requiredActive()
            val validatedAt = System.currentTimeMillis()
            val expiry = response.proExpiry()
            val updated = current.copy(
                lastValidatedAt = validatedAt,
                lastServerActive = active,
                proExpiresAt = expiry,
            )
            synchronized(ProSessionEpoch) {
                ProSessionEpoch.requireCurrent(validationEpoch)
                write(updated)
            }
            if (active) {
                TvLicenseStatus(
                    hasProAccess = true,
                    message = "Pro license validated.",
                    lastValidatedAtEpochMs = validatedAt,
                    proExpiresAtEpochMs = expiry,
                )
            } else {
                TvLicenseStatus(
                    hasProAccess = false,
                    message = "This Pro license is inactive.",
                    lastValidatedAtEpochMs = validatedAt,
                )
            }
        } catch (e: IOException) {
            offlineStatus(current, System.currentTimeMillis(), networkFailure = true)
        } catch (error: LicenseHttpException) {
            // A 401 or 403 marks the cached license inactive but keeps the token stored. Other
            // errors go through classifyLicenseFailure: a transient one is answered from the
            // cache, and any other is rethrown.
            if (error.statusCode == 401 || error.statusCode == 403) {
                val invalidAt = System.currentTimeMillis()
                synchronized(ProSessionEpoch) {
                    ProSessionEpoch.requireCurrent(validationEpoch)
                    write(
                        current.copy(
                            lastValidatedAt = invalidAt,
                            lastServerActive = false,
                        ),
                    )
                }
                TvLicenseStatus(
                    hasProAccess = false,
                    message = "This Pro license is inactive.",
                    lastValidatedAtEpochMs = invalidAt,
                )
            } else if (
                classifyLicenseFailure(error.statusCode) ==
                LicenseFailureClassification.TRANSIENT
            ) {
                offlineStatus(current, System.currentTimeMillis(), error.statusCode)
            } else {
                throw error
            }
        }
    }

    private fun offlineStatus(
        current: StoredLicense,
        now: Long,
        statusCode: Int? = null,
        networkFailure: Boolean = false,
    ): TvLicenseStatus {
        val validatedAt = current.lastValidatedAt
        // Whether Pro may still be used offline is decided only by mayUseCachedProAfterFailure,
        // from the failure kind and the cached record.
        val usable = mayUseCachedProAfterFailure(
            statusCode = statusCode,
            networkFailure = networkFailure,
            serverActive = current.lastServerActive,
            lastValidatedAtEpochMs = validatedAt,
            nowEpochMs = now,
            proExpiresAtEpochMs = current.proExpiresAt,
        )
        if (usable) {
            return TvLicenseStatus(
                hasProAccess = true,
                message = "Offline · Pro grace period is active.",
                lastValidatedAtEpochMs = validatedAt,
                proExpiresAtEpochMs = current.proExpiresAt,
            )
        }
        // Conditions are checked in order, so an expired Pro wins. For example, proExpiresAt 5,000
        // with now 6,000 reports expiry even when lastServerActive is true.
        val detail = when {
            current.proExpiresAt != null && now >= current.proExpiresAt ->
                "Temporary Pro access has expired."
            current.lastServerActive && validatedAt > 0L && now < validatedAt ->
                "Offline · Pro validation grace is unavailable because the device clock moved backwards."
            current.lastServerActive -> "Offline · Pro validation grace has expired. Connect to validate."
            else -> "Unable to validate Pro while offline."
        }
        // A lastValidatedAt of zero or below becomes null, so a record that was never validated
        // shows no validation time.
        return TvLicenseStatus(
            hasProAccess = false,
            message = detail,
            lastValidatedAtEpochMs = validatedAt.takeIf { it > 0L },
        )
    }

    internal fun requireDeviceToken(): String {
        // Takes the same monitor that @Synchronized uses. A missing token becomes an IOException,
        // the same exception type that network failures raise.
        return synchronized(this) {
            val value = readOrCreate()
            value.licenseToken ?: throw IOException(
                "Activate Pro on this TV before syncing website settings.",
            )
        }
    }

    private fun request(
        path: String,
        method: String,
        body: JSONObject? = null,
        bearerToken: String? = null,
    ): JSONObject {
        // Both the connect and the read time out after 10,000 ms, so a stalled service ends in an
        // IOException instead of blocking the locked caller forever.
        val connection = (URL("https://service.example/api/tv/licenses$path").openConnection() as HttpURLConnection).apply {
            requestMethod = method
            connectTimeout = 10_000
            readTimeout = 10_000
            setRequestProperty("Accept", "application/json")
            setRequestProperty("X-TV-QA-Expiry-Cap", "1")
            if (bearerToken != null) setRequestProperty("Authorization", "Bearer $bearerToken")
            if (body != null) {
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
            }
        }
        try {
            if (body != null) {
                connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            }
            val status = connection.responseCode
            // Error responses come from errorStream, which may be null. In that case the body is
            // read as an empty string.
            val stream = if (status in 200..299) {
                connection.inputStream
            } else {
                connection.errorStream
            }
            val raw = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }
                .orEmpty()
            // The body is read fully before the status is checked, and a non-2xx status throws
            // with only its code.
            if (status !in 200..299) throw LicenseHttpException(status)
            // A 2xx body that is not a JSON object becomes an IllegalStateException with a fixed
            // message.
            return runCatching { JSONObject(raw) }
                .getOrElse { error("Pro service returned an invalid response.") }
        } finally {
            // disconnect runs in finally, so the connection is released whether the request
            // succeeds or throws.
            connection.disconnect()
        }
    }

    private fun readOrCreate(): StoredLicense {
        if (licenseFile.exists()) {
            val encrypted = licenseFile.readBytes()
            // The file must hold more than 12 bytes, meaning the IV and at least one byte of
            // ciphertext. A shorter file throws instead of being replaced.
            require(encrypted.size > 12) { "Secure Pro license storage is unreadable." }
            // Stored layout: 12-byte GCM IV followed by the ciphertext.
            val iv = encrypted.copyOfRange(0, 12)
            val ciphertext = encrypted.copyOfRange(12, encrypted.size)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, key(), GCMParameterSpec(128, iv))
            // doFinal checks the GCM tag with a 128-bit length. A changed or foreign file, or a
            // lost keystore key, makes it throw rather than return data.
            val plaintext = cipher.doFinal(ciphertext).toString(Charsets.UTF_8)
            return json.decodeFromString(plaintext)
        }
        // A missing file creates a record with a new random UUID and saves it at once, so deviceId
        // stays the same on later calls.
        return StoredLicense(deviceId = UUID.randomUUID().toString()).also(::write)
    }

    private fun write(value: StoredLicense) {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // No IV is passed because the key requires randomized encryption. The cipher makes a fresh
        // IV for each write, and it is read back through cipher.iv.
        cipher.init(Cipher.ENCRYPT_MODE, key())
        val ciphertext = cipher.doFinal(
            json.encodeToString(value).toByteArray(Charsets.UTF_8),
        )
        // Places the IV before the ciphertext, giving the layout that readOrCreate splits at byte
        // 12.
        val encoded = cipher.iv + ciphertext
        val temporaryFile = File(appContext.filesDir, "tv-license.enc.tmp")
        // The data is written to a temporary file and then renamed onto the license file, so a
        // failed write does not leave a half-written license file in its place. If the rename
        // fails, the temporary file is removed and an IOException is thrown.
        temporaryFile.writeBytes(encoded)
        if (!temporaryFile.renameTo(licenseFile)) {
            temporaryFile.delete()
            throw IOException("Unable to save encrypted Pro license data.")
        }
    }

    /**
     * Returns the stored key if the alias exists; otherwise it generates the key. That key can
     * only be used for AES-GCM with no padding.
     */
    private fun key(): SecretKey {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        (keyStore.getKey("tvapplaunchr.license.v1", null) as? SecretKey)?.let { return it }
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        generator.init(
            KeyGenParameterSpec.Builder(
                "tvapplaunchr.license.v1",
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setRandomizedEncryptionRequired(true)
                .build(),
        )
        return generator.generateKey()
    }

    private fun JSONObject.requiredActive(): Boolean {
        // The field must be a real JSON boolean. For example, "active": "true" as a string, or
        // null, fails with IllegalStateException.
        check(has("active") && !isNull("active") && opt("active") is Boolean) {
            "Pro service response did not contain an active status."
        }
        return getBoolean("active")
    }

    private fun JSONObject.proExpiry(): Long? {
        // A missing or null expiry means no expiry. A non-numeric value throws
        // IllegalStateException, and zero or a negative value throws IllegalArgumentException. A
        // fractional number is cut to a whole number by toLong.
        if (!has("expiresAtEpochMs") || isNull("expiresAtEpochMs")) return null
        val value = (opt("expiresAtEpochMs") as? Number)?.toLong()
            ?: error("Pro service returned an invalid expiry.")
        require(value > 0L) { "Pro service returned an invalid expiry." }
        return value
    }

    private companion object {
        /**
         * 10 × 60 × 1,000 = 600,000 ms, which is ten minutes.
         */
        const val PLAY_SESSION_RENEW_AFTER_MS = 10L * 60L * 1_000L
    }
}
