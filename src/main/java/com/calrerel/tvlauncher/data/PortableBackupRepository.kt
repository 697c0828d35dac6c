/*
 * Builds, checks and restores ZIP backups of the launcher configuration together with the local
 * media files it points to. Export rewrites each media URI to a "portable:assets/N.ext" path,
 * checks each file's signature and stores it, then writes settings.json and a manifest.json that
 * records each file's size and SHA-256. Inspection copies the chosen archive into a staging cache
 * directory, validates it with extractPortableArchive and returns a preview that keeps the staged
 * archive. confirmRestore needs that preview: it re-validates the archive, saves the current
 * settings as a safety backup, copies the media into private storage and commits the remapped
 * settings.
 */
package com.calrerel.tvlauncher.data

import android.content.Context
import android.net.Uri
import com.calrerel.tvlauncher.model.AppRow
import com.calrerel.tvlauncher.model.LauncherConfiguration
import com.calrerel.tvlauncher.model.MAX_PROFILES
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InterruptedIOException
import java.io.RandomAccessFile
import java.security.MessageDigest
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * Keeps no state beyond paths: root holds the pre-restore safety backup in private files, and
 * staging holds temporary archives and unpacked directories in the cache.
 */
class PortableBackupRepository(
    private val context: Context,
    private val store: LauncherDataStore = LauncherDataStore(context),
) {
    /**
     * With ignoreUnknownKeys off, any field the serializers do not know makes decoding fail;
     * encodeDefaults writes every field into the archive.
     */
    private val json = Json { encodeDefaults = true; ignoreUnknownKeys = false }
    private val root: File get() = File(context.filesDir, "portable-backups")
    private val staging: File get() = File(context.cacheDir, "portable-backup-staging")

    /**
     * Default commit: inside store.update the check aborts if the stored settings no longer equal
     * the snapshot taken before the safety backup, so edits made during the restore are not
     * silently replaced.
     */
    suspend fun confirmRestore(preview: PortableBackupPreview) = confirmRestore(preview) { expected, configuration ->
        store.update { current ->
            check(current == expected) { "Settings changed during restore. Inspect the backup again." }
            configuration
        }
    }

    /**
     * Builds the whole archive in a temporary file first, so validation and size limits finish
     * before the destination document is opened and truncated with "wt".
     */
    suspend fun export(destination: Uri, configuration: LauncherConfiguration) = withContext(Dispatchers.IO) {
        require(destination.scheme == "content") { "Choose a document provider to save the backup." }
        staging.mkdirs()
        val temporary = File.createTempFile("export-", ".zip", staging)
        try {
            // allowMissing = false makes any unreadable or unrecognised media abort the export.
            writeArchive(temporary, configuration, allowMissing = false)
            context.contentResolver.openOutputStream(destination, "wt")?.use { output ->
                temporary.inputStream().use { input -> copyBounded(input, output, MAX_ARCHIVE) }
            } ?: error("The document provider cannot write this file.")
        } finally {
            // The temporary archive is removed whether or not the copy succeeded.
            temporary.delete()
        }
    }

    suspend fun inspect(source: Uri): PortableBackupPreview = withContext(Dispatchers.IO) {
        require(source.scheme == "content") { "Choose a local document from the file picker." }
        staging.mkdirs()
        val archive = File.createTempFile("import-", ".zip", staging)
        try {
            // The bounded copy fails as soon as the document passes MAX_ARCHIVE, rather than
            // filling the cache first.
            context.contentResolver.openInputStream(source)?.use { input ->
                archive.outputStream().use { output -> copyBounded(input, output, MAX_ARCHIVE) }
            } ?: error("The document provider cannot read this file.")
            val parsed = readArchive(archive)
            // The preview only needs counts, so unpacked files go now; confirmRestore unpacks the
            // kept archive again.
            parsed.extracted.deleteRecursively()
            // Counts packages across all profiles and lists; distinct makes a package that is a
            // favourite in one profile and hidden in another count once.
            val packages = parsed.configuration.profiles.flatMap { profile ->
                profile.favouritePackages + profile.categories.flatMap { it.appPackages } +
                    profile.hiddenPackages + profile.recentPackages
            }
            PortableBackupPreview(parsed.configuration.profiles.size, packages.distinct().size, parsed.manifest.media.size, parsed.missing, parsed.warnings, archive)
        } catch (exception: Exception) {
            // On failure no preview refers to the staged copy, so it is removed here; on success
            // it stays until discardPreview or confirmRestore.
            archive.delete()
            throw exception
        }
    }

    fun discardPreview(preview: PortableBackupPreview) {
        // Deletes only files directly inside the staging directory, so a preview carrying any
        // other path leaves that file alone.
        if (preview.stagedArchive.parentFile?.canonicalFile == staging.canonicalFile) {
            preview.stagedArchive.delete()
        }
    }

    /**
     * There is one fixed name, so each restore's safety backup replaces the previous one.
     */
    fun latestSafetyBackup(): File? = File(root, "before-restore.zip").takeIf(File::isFile)

    suspend fun inspectSafetyBackup(): PortableBackupPreview = withContext(Dispatchers.IO) {
        val source = checkNotNull(latestSafetyBackup()) { "No pre-restore safety backup exists." }
        staging.mkdirs()
        // The safety backup is copied into staging because confirmRestore accepts only staged
        // archives and deletes the preview file afterwards, which leaves the original in place.
        val archive = File.createTempFile("safety-", ".zip", staging)
        try {
            source.inputStream().use { input ->
                archive.outputStream().use { output -> copyBounded(input, output, MAX_ARCHIVE) }
            }
            val parsed = readArchive(archive)
            parsed.extracted.deleteRecursively()
            val packages = parsed.configuration.profiles.flatMap { it.favouritePackages + it.categories.flatMap(AppRow::appPackages) + it.hiddenPackages + it.recentPackages }
            PortableBackupPreview(parsed.configuration.profiles.size, packages.distinct().size, parsed.manifest.media.size, parsed.missing, parsed.warnings, archive)
        } catch (exception: Exception) {
            archive.delete()
            throw exception
        }
    }

    /**
     * Order: re-validate, snapshot the current settings, write the safety backup, copy media,
     * remap references, commit through the callback, then switch language. A failure after the
     * commit starts tries to put the snapshot back.
     */
    suspend fun confirmRestore(
        preview: PortableBackupPreview,
        onCommitConfiguration: suspend (expected: LauncherConfiguration, restored: LauncherConfiguration) -> Unit,
    ): Unit = withContext(Dispatchers.IO) {
        // A preview whose file was already discarded, or lives outside staging, cannot be
        // restored.
        require(preview.stagedArchive.isFile && preview.stagedArchive.parentFile?.canonicalFile == staging.canonicalFile) { "This preview has expired. Select the backup again." }
        val parsed = try { readArchive(preview.stagedArchive) } catch (exception: Exception) { discardPreview(preview); throw exception }
        // An archive with missing media can be previewed but is never restored.
        if (parsed.missing.isNotEmpty()) {
            parsed.extracted.deleteRecursively()
            discardPreview(preview)
            error("Backup is incomplete: ${parsed.missing.joinToString()}.")
        }
        // This snapshot is both the content of the safety backup and the value the commit callback
        // compares against.
        val expected = try {
            store.configuration.first()
        } catch (exception: Exception) {
            parsed.extracted.deleteRecursively()
            discardPreview(preview)
            throw exception
        }
        root.mkdirs()
        // The safety backup is written under a random temporary name and only a finished archive
        // is renamed to before-restore.zip, so a failed write leaves the earlier backup intact.
        val pending = File(root, "before-restore-${UUID.randomUUID()}.tmp")
        val complete = File(root, "before-restore.zip")
        // Each restore gets a fresh directory, so restored media never overwrites files the
        // current settings use; its name is later used to tell whether stored settings point here.
        val assets = File(context.filesDir, "tv-sync-assets/portable-${UUID.randomUUID()}")
        val language = AppLanguageRepository(context)
        val originalLanguage = language.selectedTag
        var committed = false
        try {
            // allowMissing = true lets current settings with unreadable media still be saved, with
            // those references dropped.
            writeArchive(pending, expected, allowMissing = true)
            if (!pending.renameTo(complete)) throw IllegalArgumentException("Could not save the pre-restore safety backup.")
            if (!assets.mkdirs()) throw IllegalArgumentException("Could not create the restore asset directory.")
            val mapped = mutableMapOf<String, String>()
            parsed.manifest.media.forEach { media ->
                val target = File(assets, media.path.substringAfterLast('/'))
                File(parsed.extracted, media.path).inputStream().use { input -> target.outputStream().use { output -> copyBounded(input, output, MAX_MEDIA) } }
                // The key matches the archived reference form, e.g. "portable:assets/3.png" maps
                // to the file URI of the copied file.
                mapped["portable:${media.path}"] = Uri.fromFile(target).toString()
            }
            val restored = rewriteReferences(parsed.configuration) { type, reference ->
                check(reference.startsWith("portable:")) { "Unexpected non-portable $type reference in backup." }
                mapped[reference] ?: error("Missing $type: $reference")
            }
            // Set before the callback, because a callback that fails partway may already have
            // stored new settings and needs the rollback check.
            committed = true
            onCommitConfiguration(expected, restored)
            // The language switch comes after the settings commit; if it fails, the settings are
            // rolled back too.
            language.select(parsed.manifest.languageTag)
        } catch (exception: Exception) {
            if (committed) {
                // Roll back only if the stored settings still point at this restore's assets.
                try {
                    val current = store.configuration.first()
                    // Rolls back only when stored settings differ from the snapshot and some
                    // profile references this restore's asset directory, so a commit that never
                    // happened, or later unrelated edits, are not overwritten.
                    if (current != expected && current.profiles.any { profile ->
                            collectReferences(LauncherConfiguration(profiles = listOf(profile))).any { it.contains(assets.name) }
                        }) {
                        // NonCancellable lets the rollback write finish even when the coroutine
                        // was cancelled.
                        withContext(NonCancellable) { onCommitConfiguration(current, expected) }
                    }
                } catch (rollbackFailure: Exception) { exception.addSuppressed(rollbackFailure) }
            }
            try { language.select(originalLanguage) } catch (languageFailure: Exception) { exception.addSuppressed(languageFailure) }
            // Restored assets are deleted only if rollback and language reset both succeeded;
            // after any suppressed failure stored settings may still reference them.
            if (exception.suppressed.isEmpty()) assets.deleteRecursively()
            throw exception
        } finally {
            // Removes the temporary safety file when the rename never happened; after a rename
            // nothing is left at this path.
            pending.delete()
            parsed.extracted.deleteRecursively()
            discardPreview(preview)
        }
    }

    private fun writeArchive(destination: File, configuration: LauncherConfiguration, allowMissing: Boolean) {
        val media = mutableListOf<PortableMedia>()
        val entries = mutableMapOf<String, String>()
        var next = 0
        // getOrPut keyed by type and URI gives one entry per distinct media, numbered from 1: an
        // image URI used as wallpaper and as a tile icon both become "portable:assets/1.png".
        val portable = rewriteReferences(configuration) { type, reference ->
            entries.getOrPut("$type:$reference") {
                require(reference.startsWith("content://") || reference.startsWith("file://")) { "Cannot export a network or foreign $type reference." }
                // With allowMissing, media whose type cannot be detected gets a default extension
                // by type, so the path still passes isSafeEntry.
                val extension = if (allowMissing) runCatching { mediaExtension(reference, type) }.getOrElse {
                    when (type) { "font" -> ".ttf"; "video" -> ".mp4"; else -> ".jpg" }
                } else mediaExtension(reference, type)
                next += 1
                "portable:assets/$next$extension"
            }
        }
        val missing = mutableListOf<String>()
        ZipOutputStream(BufferedOutputStream(destination.outputStream())).use { zip ->
            entries.forEach { (source, portablePath) ->
                val type = source.substringBefore(':')
                val reference = source.substringAfter(':')
                val path = portablePath.removePrefix("portable:")
                // Any failure to open the local file is treated the same as a missing file.
                runCatching { openLocal(reference) }.getOrNull().let { stream ->
                    if (stream == null) {
                        if (!allowMissing) error("Missing $type media: $reference")
                        missing += reference
                        return@let
                    }
                    stream.buffered().use { input ->
                        input.mark(32)
                        val probe = ByteArray(16)
                        val length = input.read(probe)
                        input.reset()
                        require(validSignature(type, path, probe, length)) { "Unsupported or mismatched $type media: $reference" }
                        zip.putNextEntry(ZipEntry(path))
                        val digest = MessageDigest.getInstance("SHA-256")
                        // Copies the entry while hashing it and returns the byte count stored in
                        // the manifest.
                        val bytes = copyBounded(input, zip, MAX_MEDIA, digest)
                        zip.closeEntry()
                        media += PortableMedia(path, type, digest.digest().hex(), bytes)
                    }
                }
            }
            // References to missing media map to null, which clears single URIs and drops slides,
            // so settings.json never points at absent entries.
            val archivedConfiguration = if (missing.isEmpty()) portable else rewriteReferences(portable) { _, reference ->
                reference.takeUnless { mapped -> entries.any { it.value == mapped && missing.contains(it.key.substringAfter(':')) } }
            }
            putText(zip, "settings.json", json.encodeToString(LauncherConfiguration.serializer(), archivedConfiguration))
            // The manifest lists only media actually written, plus the currently selected language
            // tag.
            putText(zip, "manifest.json", json.encodeToString(PortableManifest.serializer(), PortableManifest(media = media, languageTag = AppLanguageRepository(context).selectedTag)))
        }
        // Checked after the ZIP stream closes, when the file length is final.
        require(destination.length() <= MAX_ARCHIVE) { "Backup exceeds the 500 MiB archive limit." }
    }

    /**
     * Each read unpacks into a new random directory under staging.
     */
    private fun readArchive(source: File): Parsed = extractPortableArchive(source, File(staging, "unpacked-${UUID.randomUUID()}"))

    private fun openLocal(reference: String): InputStream {
        val uri = Uri.parse(reference)
        return when (uri.scheme) {
            "content" -> context.contentResolver.openInputStream(uri) ?: error("Cannot read $reference")
            "file" -> {
                // Canonicalising resolves ".." and links before the check, so only real files
                // inside the app's private files directory can be read.
                val file = File(checkNotNull(uri.path) { "Invalid file URI" }).canonicalFile
                val filesDir = context.filesDir.canonicalFile
                require(file.path.startsWith(filesDir.path + File.separator) && file.isFile) { "Cannot export media outside this app's private files." }
                FileInputStream(file)
            }
            else -> error("Unsupported media reference.")
        }
    }

    /**
     * Detects the format from leading bytes, taking the first signature that matches, then
     * requires it to suit the reference type; a PNG used as a font fails the second check.
     */
    private fun mediaExtension(reference: String, type: String): String = openLocal(reference).buffered().use { input ->
        val probe = ByteArray(16)
        val length = input.read(probe)
        val extension = when {
            validSignature("image", "a.png", probe, length) -> ".png"
            validSignature("image", "a.webp", probe, length) -> ".webp"
            validSignature("image", "a.jpg", probe, length) -> ".jpg"
            validSignature("font", "a.otf", probe, length) -> ".otf"
            validSignature("font", "a.ttf", probe, length) -> ".ttf"
            validSignature("video", "a.mp4", probe, length) -> ".mp4"
            else -> error("Unsupported media type for $type: $reference")
        }
        require(when (type) { "video" -> extension == ".mp4"; "image" -> extension in listOf(".jpg",".png",".webp"); "font" -> extension in listOf(".ttf",".otf"); else -> false }) { "Media type does not match $type: $reference" }
        extension
    }
}

/**
 * Limits: JSON entries 4 MiB, each media file and the archive 500 MiB, all unpacked data 750 MiB,
 * at most 256 entries.
 */
private const val MAX_JSON = 4L * 1024 * 1024
private const val MAX_MEDIA = 500L * 1024 * 1024
private const val MAX_UNCOMPRESSED = 750L * 1024 * 1024
private const val MAX_ARCHIVE = 500L * 1024 * 1024
private const val MAX_ENTRIES = 256
/**
 * Unpacks into a directory that must not exist yet, then checks entries, manifest, settings and
 * every media file; on any failure the directory is deleted and the error rethrown.
 */
internal fun extractPortableArchive(file: File, directory: File): Parsed {
    val json = Json { encodeDefaults = true; ignoreUnknownKeys = false }
    require(file.length() <= MAX_ARCHIVE) { "Archive exceeds 500 MiB." }
    // Central-directory flags are checked before unpacking, because ZipInputStream reads only the
    // local entry headers as it streams.
    checkZipLinks(file)
    require(directory.mkdirs())
    try {
        val names = linkedSetOf<String>(); var total = 0L
        ZipInputStream(BufferedInputStream(FileInputStream(file))).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                // names.add returns false for a repeated name, so duplicates are rejected together
                // with unsafe names and directories.
                require(isSafeEntry(entry.name) && !entry.isDirectory && names.add(entry.name)) { "Unsafe or duplicate archive entry: ${entry.name}" }
                require(names.size <= MAX_ENTRIES) { "Too many archive entries." }
                // The two JSON files get the small bound; every other entry gets the media bound.
                val bound = if (entry.name == "settings.json" || entry.name == "manifest.json") MAX_JSON else MAX_MEDIA
                val output = File(directory, entry.name); output.parentFile?.mkdirs()
                FileOutputStream(output).use { stream -> total += copyBounded(zip, stream, bound) }
                // The running total covers all entries, not just the current one.
                require(total <= MAX_UNCOMPRESSED) { "Uncompressed archive is too large." }
                zip.closeEntry()
            }
        }
        require(names.containsAll(listOf("settings.json", "manifest.json"))) { "Missing backup settings or manifest." }
        val manifest = json.decodeFromString(PortableManifest.serializer(), File(directory, "manifest.json").readText())
        require(manifest.version == 1) { "Incompatible backup version ${manifest.version}." }
        manifest.languageTag?.let { tag ->
            require(AppLanguageRepository.normalizeTag(tag) == tag) { "Backup specifies an unsupported language." }
        }
        val config = json.decodeFromString(LauncherConfiguration.serializer(), File(directory, "settings.json").readText())
        // Settings must use schema 1 and have between 1 and MAX_PROFILES profiles with unique ids,
        // one of which is the active profile.
        require(config.schemaVersion == 1 && config.profiles.isNotEmpty() && config.profiles.size <= MAX_PROFILES && config.profiles.distinctBy { it.id }.size == config.profiles.size && config.profiles.any { it.id == config.activeProfileId }) { "Invalid or incompatible launcher settings." }
        val media = manifest.media.map { it.path }.toSet()
        // The manifest must list exactly the non-JSON entries: an archive holding the two JSON
        // files plus assets/1.png and assets/2.jpg needs exactly those two media paths.
        require(manifest.media.size == names.size - 2 && media.size == manifest.media.size && media == names - setOf("settings.json", "manifest.json")) { "Archive media list does not match its contents." }
        manifest.media.forEach { item ->
            val valid = when (item.kind) {
                "image" -> listOf(".jpg", ".png", ".webp").any { item.path.endsWith(it) }
                "video" -> item.path.endsWith(".mp4")
                "font" -> item.path.endsWith(".ttf") || item.path.endsWith(".otf")
                else -> false
            }
            // The hash must be 64 lowercase hex digits, matching what hex() produces.
            require(valid && item.bytes in 0..MAX_MEDIA && item.sha256.matches(Regex("[a-f0-9]{64}"))) { "Invalid media metadata: ${item.path}" }
            val mediaFile = File(directory, item.path)
            BufferedInputStream(mediaFile.inputStream()).use { probe ->
                val header = ByteArray(16)
                require(validSignature(item.kind, item.path, header, probe.read(header))) { "Unsupported media: ${item.path}" }
            }
            // Both the stored length and the SHA-256 of the unpacked file must match the manifest.
            require(mediaFile.length() == item.bytes && mediaFile.inputStream().use { input ->
                val digest = MessageDigest.getInstance("SHA-256")
                ByteArray(64 * 1024).also { buffer -> while (true) { val count = input.read(buffer); if (count < 0) break; digest.update(buffer, 0, count) } }
                digest.digest().hex() == item.sha256
            }) { "Corrupt media: ${item.path}" }
        }
        val references = collectReferences(config)
        // References to anything outside the archive, such as file or content URIs, are refused.
        require(references.all { it.startsWith("portable:assets/") }) { "Backup contains external media references." }
        // Each field must use an extension of its kind: fonts .ttf or .otf, slides and tile icons
        // an image extension.
        config.profiles.forEach { profile ->
            require(profile.appearance.customFontUri?.let { it.endsWith(".ttf") || it.endsWith(".otf") } != false &&
                profile.appearance.wallpaperSlideshow?.slides.orEmpty().all { slide -> listOf(".jpg", ".png", ".webp").any { slide.uri.endsWith(it) } } &&
                profile.tileOverrides.all { it.iconLocalUri?.let { uri -> listOf(".jpg", ".png", ".webp").any { uri.endsWith(it) } } != false }) { "Media references have incompatible types." }
        }
        // References with no manifest entry are reported as missing, which later blocks
        // confirmRestore.
        val missing = references.filter { ref -> manifest.media.none { "portable:${it.path}" == ref } }.distinct()
        val warnings = if (missing.isEmpty()) emptyList() else listOf("Some referenced media is missing; restore is disabled.")
        return Parsed(config, manifest, directory, missing, warnings)
    } catch (error: Exception) { directory.deleteRecursively(); throw error }
}
/**
 * Accepts the two JSON names, or "assets/" followed by 1 to 80 letters, digits, underscores or
 * hyphens and one supported extension.
 */
internal fun isSafeEntry(path: String) = path == "settings.json" || path == "manifest.json" || path.matches(Regex("assets/[A-Za-z0-9_-]{1,80}\\.(jpg|png|webp|mp4|ttf|otf)")) && !path.contains("..") && !path.startsWith("/")
private fun validSignature(kind: String, path: String, bytes: ByteArray, count: Int): Boolean {
    // Fewer than 12 bytes, including -1 from an empty file, is rejected; this also keeps every
    // indexed comparison inside the probe.
    if (count < 12) return false
    // Compares the ASCII characters of value with the bytes starting at index.
    fun at(index: Int, value: String) = value.indices.all { bytes[index + it] == value[it].code.toByte() }
    return when (kind) {
        "image" -> when {
            path.endsWith(".jpg") -> bytes[0].toInt() and 255 == 255 && bytes[1].toInt() and 255 == 216 && bytes[2].toInt() and 255 == 255
            path.endsWith(".png") -> bytes[0].toInt() and 255 == 137 && at(1, "PNG")
            path.endsWith(".webp") -> at(0, "RIFF") && at(8, "WEBP")
            else -> false
        }
        "video" -> path.endsWith(".mp4") && at(4, "ftyp")
        "font" -> (path.endsWith(".ttf") && bytes[0] == 0.toByte() && bytes[1] == 1.toByte() && bytes[2] == 0.toByte() && bytes[3] == 0.toByte()) || (path.endsWith(".otf") && at(0, "OTTO"))
        else -> false
    }
}
/**
 * Copies in 64 KiB chunks and returns the total; ensureActive runs before each read, so an
 * interrupted thread stops between chunks.
 */
internal fun copyBounded(input: InputStream, output: java.io.OutputStream, limit: Long, digest: MessageDigest? = null, ensureActive: () -> Unit = { if (Thread.currentThread().isInterrupted) throw InterruptedIOException("Backup interrupted.") }): Long {
    val buffer = ByteArray(64 * 1024); var copied = 0L
    while (true) { ensureActive(); val read = input.read(buffer); if (read < 0) return copied
        copied += read
        // Checked before writing, so output never receives bytes past the limit; a 500 MiB limit
        // is reported as "(500 MiB)".
        if (copied > limit) throw IllegalArgumentException("File exceeds allowed size (${limit / 1024 / 1024} MiB).")
        output.write(buffer, 0, read); digest?.update(buffer, 0, read) }
}
/**
 * Two lowercase hex digits per byte.
 */
private fun ByteArray.hex() = joinToString("") { "%02x".format(it) }

private fun putText(zip: ZipOutputStream, path: String, text: String) {
    // The limit applies to the UTF-8 byte length, not the character count.
    require(text.toByteArray(Charsets.UTF_8).size <= MAX_JSON) { "Settings exceed the 4 MiB limit." }
    zip.putNextEntry(ZipEntry(path))
    zip.write(text.toByteArray(Charsets.UTF_8))
    zip.closeEntry()
}

/**
 * Passes each media URI with its type to map and stores the result; a null result clears the field
 * or drops the slide, and tile iconAssetId is always cleared.
 */
internal fun rewriteReferences(config: LauncherConfiguration, map: (String, String) -> String?): LauncherConfiguration =
    config.copy(profiles = config.profiles.map { profile ->
        profile.copy(appearance = profile.appearance.copy(
            customWallpaperUri = profile.appearance.customWallpaperUri?.let { uri ->
                val cleanUri = uri.substringBefore('?').lowercase()
                map(if (cleanUri.endsWith(".mp4")) "video" else "image", uri)
            },
            customFontUri = profile.appearance.customFontUri?.let { map("font", it) },
            wallpaperSlideshow = profile.appearance.wallpaperSlideshow?.let { show ->
                show.copy(slides = show.slides.mapNotNull { slide -> map("image", slide.uri)?.let { slide.copy(null, it) } })
            }
        ), tileOverrides = profile.tileOverrides.map { override ->
            override.copy(iconAssetId = null, iconLocalUri = override.iconLocalUri?.let { uri -> map("image", uri) })
        })
    })
/**
 * Duplicates are kept; callers call distinct where they need it.
 */
private fun collectReferences(config: LauncherConfiguration) = config.profiles.flatMap { profile ->
    listOfNotNull(profile.appearance.customWallpaperUri, profile.appearance.customFontUri) +
        profile.appearance.wallpaperSlideshow?.slides.orEmpty().map { it.uri } + profile.tileOverrides.mapNotNull { it.iconLocalUri }
}
// Walks the ZIP central directory and rejects symbolic links and encrypted entries.
internal fun checkZipLinks(file: File) = RandomAccessFile(file, "r").use { zip ->
    fun u16(bytes: ByteArray, index: Int) = (bytes[index].toInt() and 255) or ((bytes[index + 1].toInt() and 255) shl 8)
    // ZIP fields are little-endian; u32 joins two u16 halves.
    fun u32(bytes: ByteArray, index: Int) = u16(bytes, index).toLong() or (u16(bytes, index + 2).toLong() shl 16)
    val length = zip.length()
    require(length >= 22) { "Not a ZIP archive." }
    // The end record is 22 bytes plus a comment of up to 65535 bytes, so the last 65557 bytes
    // always contain it.
    val tailSize = minOf(length, 65557L).toInt()
    val tail = ByteArray(tailSize)
    zip.seek(length - tailSize)
    zip.readFully(tail)
    // Scans backwards and requires the record's comment length to end exactly at end of file, so
    // signature bytes inside a comment are not taken for the record.
    val end = (tailSize - 22 downTo 0).firstOrNull {
        u32(tail, it) == 0x06054b50L && it + 22 + u16(tail, it + 20) == tailSize
    } ?: error("Invalid ZIP directory.")
    val count = u16(tail, end + 10)
    // The entry count on this disk must equal the total, and the directory size and offset must
    // lie within the file.
    require(count <= MAX_ENTRIES && u16(tail, end + 8) == count && u32(tail, end + 12) <= length && u32(tail, end + 16) < length) { "Unsupported ZIP directory." }
    var offset = u32(tail, end + 16)
    repeat(count) {
        require(offset + 46 <= length) { "Truncated ZIP directory." }
        zip.seek(offset)
        val header = ByteArray(46)
        zip.readFully(header)
        require(u32(header, 0) == 0x02014b50L) { "Invalid ZIP directory entry." }
        // The upper 16 bits of the external attributes hold a Unix mode; file type 0xA000 marks a
        // symbolic link.
        require((u32(header, 38).ushr(16).toInt() and 0xF000) != 0xA000) { "Symbolic links are not allowed in backups." }
        // Bit 0 of the general-purpose flags marks an encrypted entry.
        require(u16(header, 8) and 1 == 0) { "Encrypted ZIP entries are not supported." }
        // The next header follows the fixed 46 bytes plus the name, extra field and comment
        // lengths.
        offset += (u16(header, 28) + 46 + u16(header, 30) + u16(header, 32)).toLong()
    }
}
