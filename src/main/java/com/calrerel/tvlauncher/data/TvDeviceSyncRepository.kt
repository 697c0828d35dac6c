/*
 * Talks to the website's sync service on behalf of one TV. Every request goes through call, which
 * attaches the device token from the licence repository, and JSON replies are decoded into
 * launcher models. Sync data flows from fetchDeviceSync into materialiseAssets, which downloads
 * the wallpaper, font, icon and slideshow files it references into a private folder, within size
 * and image-dimension limits for each kind. deleteUnreferencedAssets later removes files no URI
 * still points to. Outgoing data is first checked by the top-level helpers or shaped by
 * encodeStudioBackup and toRemoteLayout, and failures surface as IOException with a user-facing
 * message.
 */
package com.calrerel.tvlauncher.data

import android.content.Context
import android.graphics.BitmapFactory
import com.calrerel.tvlauncher.model.AccentStyle
import com.calrerel.tvlauncher.model.InstalledApp
import com.calrerel.tvlauncher.model.LauncherProfile
import com.calrerel.tvlauncher.model.RemoteLauncherColors
import com.calrerel.tvlauncher.model.RemoteLauncherLayout
import com.calrerel.tvlauncher.model.RemoteLauncherLayoutInput
import com.calrerel.tvlauncher.model.RemoteLauncherPresentation
import com.calrerel.tvlauncher.model.RemoteLauncherRow
import com.calrerel.tvlauncher.model.RemoteUtilityActions
import com.calrerel.tvlauncher.model.RemoteWallpaperSlideshow
import com.calrerel.tvlauncher.model.TvDeviceSync
import com.calrerel.tvlauncher.model.TvInstalledAppsInput
import com.calrerel.tvlauncher.model.TvInstalledAppsResponse
import com.calrerel.tvlauncher.model.TvPortalBackupInput
import com.calrerel.tvlauncher.model.TvRemoteAsset
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.net.URLEncoder
import java.util.UUID
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

private const val TV_API_ROOT = "https://tvlauncher.example/api"

/** The website's REST paths under TV_API_ROOT. */
private const val SYNC_PATH = "/tv/device/sync"
private const val ASSETS_PATH = "/tv/device/assets/"
private const val WEBSITE_BACKUP_PATH = "/tv/device/website-backup"
private const val INSTALLED_APPS_PATH = "/tv/device/installed-apps"
private const val RECOVERY_EMAIL_PATH = "/tv/device/recovery-email"

/**
 * Byte limits built by shifting left by 20, which multiplies by 1,048,576: 25L shl 20 is
 * 26,214,400 bytes, or 25 MiB. MAX_IMAGE_PIXELS is a pixel count, 33,554,432, compared against
 * width times height.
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

/**
 * Validation runs before encoding, so an invalid address throws and no JSON is produced; the
 * result is an object with a single email field.
 */
fun recoveryEmailBody(value: String): String =
    Json.encodeToString(RecoveryEmailRequest(normalizeRecoveryEmail(value)))

/**
 * Turns both malformed JSON and missing required fields into one IOException. It uses the default
 * Json, so a key not declared in RecoveryEmailReceipt also fails decoding.
 */
@Throws(IOException::class)
fun parseRecoveryEmailReceipt(body: String): RecoveryEmailReceipt {
    val receipt = try {
        Json.decodeFromString<RecoveryEmailReceipt>(body)
    } catch (_: SerializationException) {
        throw IOException("The email backup service returned an invalid confirmation.")
    } catch (_: IllegalArgumentException) {
        throw IOException("The email backup service returned an invalid confirmation.")
    }
    // Only these three deliveryStatus values are accepted; any other value ends in an IOException.
    require(receipt.deliveryStatus in setOf("sent", "pending", "unavailable")) {
        throw IOException("The email backup service returned an unknown delivery status.")
    }
    return receipt
}

/**
 * The checks run in a fixed order, so the first rule that fails decides the message. The order is:
 * empty list, more than 500 apps, blank package name, a name over 255 characters or not two or
 * more dot-separated runs of letters, digits and underscores, then duplicates. Each failure throws
 * before any request is made.
 */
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
    for (app in apps) {
        if (
            app.packageName.length > 255 ||
            !app.packageName.matches(Regex("^[A-Za-z0-9_]+(\\.[A-Za-z0-9_]+)+$"))
        ) {
            throw IOException("An installed app has a package name Studio cannot accept. Nothing was sent.")
        }
    }
    // Duplicates show up as a smaller distinct count: three apps sharing two package names give 2,
    // which differs from 3.
    if (apps.map { it.packageName }.toSet().size != apps.size) {
        throw IOException("The installed app list contains duplicate package names. Nothing was sent.")
    }
    // take(100) runs before ifBlank, so a label of only spaces still falls back to the first 100
    // characters of the package name.
    return apps.map { app ->
        app.copy(label = app.label.take(100).ifBlank { app.packageName.take(100) })
    }
}

/**
 * encodeDefaults writes fields that still hold their default values, and explicitNulls = false
 * leaves null properties out. The text is then reparsed as a JSON tree so chosen keys can be put
 * back as explicit nulls. The config key must be present and be an object, or getValue and
 * jsonObject throw.
 */
fun encodeStudioBackup(backup: TvPortalBackupInput): String {
    val default = Json { encodeDefaults = true; explicitNulls = false }
        .encodeToString(TvPortalBackupInput.serializer(), backup)
    val root = Json.parseToJsonElement(default).jsonObject.toMutableMap()
    val config = root.getValue("config").jsonObject.toMutableMap()
    // Absent asset ids are written as explicit nulls.
    config["wallpaperAssetId"] = config["wallpaperAssetId"] ?: JsonNull
    config["fontAssetId"] = config["fontAssetId"] ?: JsonNull
    // colors is rewritten only when it was encoded; if it is absent, no colors key is added.
    config["colors"]?.let { colors ->
        val colorsMap = colors.jsonObject.toMutableMap()
        // An absent custom accent is written as an explicit null.
        colorsMap["customAccent"] = colorsMap["customAccent"] ?: JsonNull
        config["colors"] = JsonObject(colorsMap)
    }
    root["config"] = JsonObject(config)
    // For example, a config with no wallpaper carries "wallpaperAssetId":null rather than omitting
    // the key, while other null fields stay absent.
    return JsonObject(root).toString()
}

@Serializable
data class RecoveryEmailRequest(val email: String)

/**
 * Reply of the recovery-email request; usable and delivery may be missing, but every other field
 * must be present for decoding to succeed.
 */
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

/** A website backup found by activation code; only its configuration is used. */
@Serializable
data class TvPortalBackup(val config: RemoteLauncherLayout)

/**
 * Client of the website sync server. Every request carries the licence token as bearer, so nothing
 * is sent before Pro was activated on this TV. Downloaded assets live in filesDir/tv-sync-assets.
 */
class TvDeviceSyncRepository(
    context: Context,
    private val licenseRepository: TvLicenseRepository,
) {
    private val appContext = context.applicationContext
    private val installedApps = InstalledAppsRepository(appContext)
    /**
     * deleteUnreferencedAssets only counts and removes files under this folder; download creates
     * it on first use.
     */
    private val assetDirectory = File(appContext.filesDir, "tv-sync-assets")
    /**
     * Ignores unknown keys in website replies; the top-level helpers use the default Json, which
     * rejects them.
     */
    private val json = Json { ignoreUnknownKeys = true }

    @Throws(IOException::class)
    fun fetchDeviceSync(): TvDeviceSync {
        // The body is decoded into TvDeviceSync and also parsed as a raw tree. This lets received
        // record whether the layout object contained a wallpaperSlideshow key at all, apart from
        // the decoded value. A missing layout key passes null, which counts as not present.
        val body = text("GET", SYNC_PATH)
        val sync = decode(TvDeviceSync.serializer(), body)
        return sync.copy(layout = sync.layout.received(json.parseToJsonElement(body).jsonObject["layout"]))
    }

    @Throws(IOException::class)
    fun fetchWebsiteBackup(activationCode: String): TvPortalBackup {
        // The code is trimmed and sent as a JSON object; a 404 from call surfaces as "nothing
        // saved".
        val request = JsonObject(mapOf("activationCode" to JsonPrimitive(activationCode.trim())))
        val body = text("POST", WEBSITE_BACKUP_PATH, request.toString())
        val backup = decode(TvPortalBackup.serializer(), body)
        return backup.copy(config = backup.config.received(json.parseToJsonElement(body).jsonObject["config"]))
    }

    /** Replaces this TV's layout on the website with the given profile; other TVs and backups stay. */
    @Throws(IOException::class)
    fun replaceRemoteDeviceProfile(profile: LauncherProfile) {
        // Always sends version 1; encodeStudioBackup keeps the asset-id and custom-accent keys as
        // explicit nulls.
        text("PUT", SYNC_PATH, encodeStudioBackup(TvPortalBackupInput(version = 1, config = profile.toRemoteLayout())))
    }

    @Throws(IOException::class)
    suspend fun uploadInstalledAppsToStudio(): TvInstalledAppsResponse {
        // The list is validated before any network call, so an invalid list sends nothing; the
        // request uses the default Json and the reply is decoded leniently.
        val apps = validateInstalledAppsForStudio(installedApps.discover())
        return decode(
            TvInstalledAppsResponse.serializer(),
            text("PUT", INSTALLED_APPS_PATH, Json.encodeToString(TvInstalledAppsInput(apps))),
        )
    }

    /**
     * The address is validated while the body is built, so a bad one throws
     * IllegalArgumentException before any request; the reply must pass parseRecoveryEmailReceipt.
     */
    @Throws(IOException::class)
    fun requestRecoveryEmail(email: String): RecoveryEmailReceipt =
        parseRecoveryEmailReceipt(text("POST", RECOVERY_EMAIL_PATH, recoveryEmailBody(email)))

    /**
     * Downloads the assets the layout references into private files. An asset that is missing or
     * past its limits is skipped with a warning; a failed download removes what this call saved.
     */
    @Throws(IOException::class)
    fun materialiseAssets(sync: TvDeviceSync): DownloadedTvAssets {
        val layout = sync.layout
        val assets = sync.assets.associateBy { it.assetId }
        val warnings = mutableListOf<String>()
        val saved = mutableListOf<File>()
        // Shared by all asset kinds. It looks the id up in the sync's asset list and skips a
        // missing asset, or one whose declared size is over the limit, with a warning. Otherwise
        // it downloads with the same limit enforced on the stream. For images it then reads only
        // the header, rejecting anything undecodable, over 8192 px a side, or over 33,554,432
        // pixels: 8000×5000 is 40,000,000, so it is rejected even though each side fits.
        fun fetch(assetId: String, kind: String, limit: Long, image: Boolean = true): File? {
            val asset = assets[assetId]
            if (asset == null || asset.sizeBytes > limit) {
                warnings += asset?.let { "${it.name} is larger than ${limit shr 20} MiB and was skipped." }
                    ?: "A $kind asset is missing on the website and was skipped."
                return null
            }
            // The file joins saved before the image check, so a later exception anywhere in this
            // call removes it too.
            val file = download(asset, limit).also(saved::add)
            if (!image) return file
            // inJustDecodeBounds fills only outWidth and outHeight without allocating pixels; a
            // file that cannot be decoded leaves them outside the 1.. range and fails the check.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.path, bounds)
            if (bounds.outWidth in 1..MAX_IMAGE_DIMENSION && bounds.outHeight in 1..MAX_IMAGE_DIMENSION &&
                bounds.outWidth.toLong() * bounds.outHeight <= MAX_IMAGE_PIXELS
            ) return file
            file.delete()
            warnings += "${asset.name} is not an image of at most $MAX_IMAGE_DIMENSION px a side and was skipped."
            return null
        }
        return try {
            val wallpaperId = layout.wallpaperAssetId
            val video = assets[wallpaperId]?.mimeType?.startsWith("video/") == true
            val wallpaper = wallpaperId?.let {
                fetch(it, "wallpaper", if (video) MAX_VIDEO_WALLPAPER_BYTES else MAX_WALLPAPER_BYTES, image = !video)
            }
            // The single wallpaper download goes into exactly one of the two wallpaper fields,
            // chosen by the same video flag. Icon ids are de-duplicated first, so each icon is
            // downloaded once.
            DownloadedTvAssets(
                wallpaperFile = wallpaper.takeUnless { video },
                videoWallpaperFile = wallpaper.takeIf { video },
                fontFile = layout.fontAssetId?.let { fetch(it, "font", MAX_FONT_BYTES, image = false) },
                fontMimeType = assets[layout.fontAssetId]?.mimeType,
                iconFilesByAssetId = layout.tileOverrides.orEmpty().mapNotNull { it.iconAssetId }.distinct()
                    .mapNotNull { id -> fetch(id, "icon", MAX_WALLPAPER_BYTES)?.let { id to it } }.toMap(),
                slideshowFilesByAssetId = layout.wallpaperSlideshow?.assetIds.orEmpty()
                    .mapNotNull { id -> fetch(id, "slideshow", MAX_WALLPAPER_BYTES)?.let { id to it } }.toMap(),
                warnings = warnings,
            )
        } catch (error: Exception) {
            // Any exception, including one from a later asset, deletes every file this call saved
            // and is rethrown. Skipped assets only add warnings and do not get here.
            saved.forEach(File::delete)
            throw error
        }
    }

    /** Deletes the downloaded asset files no configuration references and returns how many went. */
    fun deleteUnreferencedAssets(referencedUris: Set<String>): Int {
        // Referenced URIs become canonical paths, and any that is not a usable file URI is dropped
        // by runCatching. Both sides of the comparison then use the same resolved form.
        val kept = referencedUris.mapNotNull { runCatching { File(URI(it)).canonicalPath }.getOrNull() }.toSet()
        var deleted = 0
        // walkBottomUp visits a folder's contents before the folder, so subfolders emptied in this
        // pass can be removed; the returned count includes files only.
        assetDirectory.walkBottomUp().forEach { file ->
            if (file.isFile && file.canonicalPath !in kept && file.delete()) deleted++
            // Only empty folders can be deleted, so folders that still hold files stay.
            if (file.isDirectory && file != assetDirectory) file.delete()
        }
        return deleted
    }

    private fun download(asset: TvRemoteAsset, limit: Long): File {
        // Each file gets a random UUID name plus an extension taken from the MIME type, falling
        // back to bin, so downloads never collide.
        if (!assetDirectory.isDirectory && !assetDirectory.mkdirs()) throw IOException("Private asset storage is unavailable.")
        val extension = mapOf(
            "image/jpeg" to "jpg", "image/png" to "png", "image/webp" to "webp", "video/mp4" to "mp4",
            "font/ttf" to "ttf", "font/otf" to "otf",
        )[asset.mimeType] ?: "bin"
        val file = File(assetDirectory, "${UUID.randomUUID()}.$extension")
        try {
            // The id is URL-encoded as one path segment. The stream is copied in 16 KiB chunks and
            // stops once the running total passes limit, whatever size the website declared: with
            // a 25 MiB limit, a 26,214,401-byte body fails on its last chunk.
            call("GET", ASSETS_PATH + URLEncoder.encode(asset.assetId, "UTF-8")) { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(16 * 1024)
                    var total = 0L
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        total += read
                        if (total > limit) throw IOException("${asset.name} is larger than ${limit shr 20} MiB.")
                        output.write(buffer, 0, read)
                    }
                }
            }
        } catch (error: Exception) {
            // A partial or oversized file is removed before the error is rethrown, so callers only
            // ever see complete files.
            file.delete()
            throw error
        }
        return file
    }

    /**
     * Reads the whole successful body as UTF-8 text; every JSON request goes through here.
     */
    private fun text(method: String, path: String, body: String? = null): String =
        call(method, path, body) { it.readBytes().toString(Charsets.UTF_8) }

    /**
     * The token is fetched before any connection is opened. The read lambda gets the body stream
     * only for 2xx replies, and its result is returned. Because redirects are not followed, a 3xx
     * lands in the generic branch, so a 302 reports "HTTP 302". The connection is disconnected in
     * finally on every path.
     */
    private fun <T> call(method: String, path: String, body: String? = null, read: (InputStream) -> T): T {
        val token = licenseRepository.requireDeviceToken()
        val connection = (URL(TV_API_ROOT + path).openConnection() as HttpURLConnection).apply {
            requestMethod = method
            connectTimeout = 15_000
            readTimeout = 15_000
            // Redirects are refused so the bearer token never leaves the website.
            instanceFollowRedirects = false
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Authorization", "Bearer $token")
            if (body != null) {
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
            }
        }
        try {
            // The body is written and closed before responseCode is read, since reading the status
            // completes the request.
            if (body != null) connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            when (val status = connection.responseCode) {
                in 200..299 -> return connection.inputStream.use(read)
                401, 403 -> throw IOException("Pro access is no longer valid for website sync. Validate Pro and try again.")
                404 -> throw IOException("The website has nothing saved for this request.")
                else -> throw IOException("Website sync returned HTTP $status.")
            }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Both malformed JSON and type mismatches become the same user-facing IOException.
     */
    private fun <T> decode(deserializer: DeserializationStrategy<T>, body: String): T = try {
        json.decodeFromString(deserializer, body)
    } catch (_: SerializationException) {
        throw IOException("The website returned data this TV cannot read.")
    } catch (_: IllegalArgumentException) {
        throw IOException("The website returned data this TV cannot read.")
    }

    /** Records whether the document named a slideshow, and checks the slideshow it names. */
    private fun RemoteLauncherLayout.received(document: JsonElement?): RemoteLauncherLayout = copy(
        wallpaperSlideshowPresent = (document as? JsonObject)?.containsKey("wallpaperSlideshow") == true,
        wallpaperSlideshow = wallpaperSlideshow?.checked(),
    )
}

/** The active profile in the website's layout form; local file URIs have no website asset id. */
private fun LauncherProfile.toRemoteLayout(): RemoteLauncherLayoutInput {
    // Drops the alpha byte and formats six upper-case hex digits: the ARGB value 0xFF112233
    // becomes "#112233", and null stays null.
    fun hex(color: Int?) = color?.let { "#%06X".format(it and 0xFFFFFF) }
    val look = appearance
    // Only user rows (systemKind null) are sent, and app suggestions are always empty. A slideshow
    // is sent only if it has slides and every slide has an asset id. A previewChannelsPosition of
    // Int.MAX_VALUE is sent as null.
    return RemoteLauncherLayoutInput(
        favourites = favouritePackages,
        rows = categories.filter { it.systemKind == null }.map { RemoteLauncherRow(it.id, it.title, it.appPackages) },
        hiddenAppIds = hiddenPackages,
        appSuggestions = emptyList(),
        wallpaperSlideshow = look.wallpaperSlideshow?.takeIf { show -> show.slides.isNotEmpty() && show.slides.all { it.assetId != null } }
            ?.let { RemoteWallpaperSlideshow(it.slides.mapNotNull { slide -> slide.assetId }, it.intervalSeconds, it.shuffle, it.transition) },
        colors = with(look) {
            // The custom accent is sent only for the CUSTOM style; otherwise it is null, which
            // encodeStudioBackup writes as an explicit null.
            RemoteLauncherColors(
                accentStyle, hex(customAccent.takeIf { accentStyle == AccentStyle.CUSTOM }), hex(backgroundColor),
                hex(textColor), hex(cardColor), hex(headingTextColor), hex(cardTextColor),
            )
        },
        launcherPresentation = with(look) {
            // The arguments are positional, so their order must match RemoteLauncherPresentation's
            // constructor exactly.
            RemoteLauncherPresentation(
                homeLayoutMode, dockRowId, showAllAppsButton, showEditHomeButton, showSystemSettingsButton,
                showRecentlyInstalled, showTvInputs, tileSize, tileStyle, labelStyle, rowDensity, cornerStyle,
                focusStyle, focusIntensity, focusAnimation, motionPreset, wallpaperPlaybackSpeed, fontPreset,
                showClock, showDate, showBranding, showAmbientAppColour, showVignette, showWeatherPanel,
                backgroundDarkness, largeHomeButtons, preferTvBanners, showPreviewChannels, weatherCity,
                homeHeaderStyle, brandingScale, showGreeting, greetingTitle, showRowTitles, favouritesTitle,
                recentTitle, showRecent, artworkScale, transparentAppTiles, showAppIcons,
            )
        },
        rowTileStyles = rowTileStyles,
        tileOverrides = tileOverrides.map { it.copy(iconLocalUri = null) },
        utilityActions = with(utilityActions) { RemoteUtilityActions(wifi, bluetooth, profiles, search) },
        previewChannelsPosition = previewChannelsPosition.takeIf { it != Int.MAX_VALUE },
    )
}
