package com.calrerel.tvlauncher.data

import com.calrerel.tvlauncher.model.InstalledApp
import com.calrerel.tvlauncher.model.TvPortalBackupInput
import java.io.IOException
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

private const val TV_API_ROOT = "https://tvlauncher.example/api"

/**
 * Size limits are binary multiples: 25L shl 20 is 25 MiB (26,214,400 bytes), and 32L shl 20 is
 * 33,554,432 pixels.
 */
private const val MAX_WALLPAPER_BYTES = 25L shl 20
private const val MAX_IMAGE_PIXELS = 32L shl 20
private const val MAX_IMAGE_DIMENSION = 8192
private const val MAX_VIDEO_WALLPAPER_BYTES = 20L shl 20
private const val MAX_FONT_BYTES = 10L shl 20

fun normalizeRecoveryEmail(value: String): String {
    val email = value.trim()
    require(
        email.length in 3..254 &&
            email.none { it.isWhitespace() || it.isISOControl() } &&
            email.matches(Regex("^[^@]+@[^@.]+(?:\\.[^@.]+)+$")) &&
            email.substringAfter('@').split('.').all { it.isNotBlank() && it.length <= 63 },
    ) { "Enter a valid email address (up to 254 characters)." }
    return email
}

fun recoveryEmailBody(value: String): String =
    Json.encodeToString(RecoveryEmailRequest(normalizeRecoveryEmail(value)))

@Throws(IOException::class)
fun parseRecoveryEmailReceipt(body: String): RecoveryEmailReceipt {
    // Malformed JSON and missing required fields both surface as IOException with one message, so
    // callers handle a single failure type.
    val receipt = try {
        Json.decodeFromString<RecoveryEmailReceipt>(body)
    } catch (_: kotlinx.serialization.SerializationException) {
        throw java.io.IOException("The email backup service returned an invalid confirmation.")
    } catch (_: IllegalArgumentException) {
        throw java.io.IOException("The email backup service returned an invalid confirmation.")
    }
    // The require lambda throws IOException itself, so an unknown status reaches callers as
    // IOException rather than IllegalArgumentException.
    require(receipt.deliveryStatus in setOf("sent", "pending", "unavailable")) {
        throw java.io.IOException("The email backup service returned an unknown delivery status.")
    }
    return receipt
}

@Throws(IOException::class)
fun validateInstalledAppsForStudio(apps: List<InstalledApp>): List<InstalledApp> {
    if (apps.isEmpty()) {
        throw IOException("No launchable apps were found on this TV. Nothing was sent.")
    }
    if (apps.size > 500) {
        throw IOException(
            "This TV has ${apps.size} launchable apps; Studio supports up to 500. Nothing was sent.",
        )
    }
    for (app in apps) {
        if (app.packageName.isBlank()) {
            throw IOException("An installed app is missing its package name. Nothing was sent.")
        }
    }
    // Blank names are rejected first so that case gets its own message; the pattern needs at least
    // two dot-separated segments, e.g. "com.example".
    for (app in apps) {
        if (
            app.packageName.length > 255 ||
            !app.packageName.matches(Regex("^[A-Za-z0-9_]+(\\.[A-Za-z0-9_]+)+$"))
        ) {
            throw IOException("An installed app has a package name Studio cannot accept. Nothing was sent.")
        }
    }
    // Duplicates are checked only after every name passed the format checks.
    if (apps.map { it.packageName }.toSet().size != apps.size) {
        throw IOException("The installed app list contains duplicate package names. Nothing was sent.")
    }
    // Labels are capped at 100 characters; a blank label falls back to the package name, also
    // capped at 100.
    return apps.map { app ->
        app.copy(label = app.label.take(100).ifBlank { app.packageName.take(100) })
    }
}

fun encodeStudioBackup(backup: TvPortalBackupInput): String {
    val default = Json { encodeDefaults = true; explicitNulls = false }
        .encodeToString(TvPortalBackupInput.serializer(), backup)
    // Encoding drops nulls, then the tree is reparsed so specific keys can be restored as explicit
    // nulls while other null fields stay omitted.
    val root = Json.parseToJsonElement(default).jsonObject.toMutableMap()
    val config = root.getValue("config").jsonObject.toMutableMap()
    // Absent asset ids are written as explicit nulls.
    config["wallpaperAssetId"] = config["wallpaperAssetId"] ?: JsonNull
    config["fontAssetId"] = config["fontAssetId"] ?: JsonNull
    // Colors are only touched when present; a missing colors object is not added.
    config["colors"]?.let { colors ->
        val colorsMap = colors.jsonObject.toMutableMap()
        // An absent custom accent is written as an explicit null.
        colorsMap["customAccent"] = colorsMap["customAccent"] ?: JsonNull
        config["colors"] = JsonObject(colorsMap)
    }
    root["config"] = JsonObject(config)
    return JsonObject(root).toString()
}

@Serializable
data class RecoveryEmailRequest(val email: String)

@Serializable
data class RecoveryEmailReceipt(
    val message: String,
    val attempted: Boolean,
    val sent: Int,
    val failed: Int,
    val usable: Int? = null,
    val delivery: RecoveryEmailDeliveryCounts? = null,
    val deliveryStatus: String,
)

@Serializable
data class RecoveryEmailDeliveryCounts(
    val sent: Int,
    val failed: Int,
)
