package com.calrerel.tvlauncher.data

import com.calrerel.tvlauncher.model.LauncherConfiguration
import kotlinx.serialization.json.Json
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InterruptedIOException
import java.io.RandomAccessFile
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

private const val MAX_JSON = 4L * 1024 * 1024
private const val MAX_MEDIA = 500L * 1024 * 1024
private const val MAX_UNCOMPRESSED = 750L * 1024 * 1024
private const val MAX_ARCHIVE = 500L * 1024 * 1024
private const val MAX_ENTRIES = 256
internal fun extractPortableArchive(file: File, directory: File): Parsed {
    val json = Json { encodeDefaults = true; ignoreUnknownKeys = false }
    require(file.length() <= MAX_ARCHIVE) { "Archive exceeds 500 MiB." }
    // The central directory is checked before streaming because ZipInputStream reads only local
    // headers and cannot see link attributes.
    checkZipLinks(file)
    // The directory must be new; extraction into an existing one fails here rather than mixing
    // files.
    require(directory.mkdirs())
    try {
        val names = linkedSetOf<String>(); var total = 0L
        ZipInputStream(BufferedInputStream(FileInputStream(file))).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                // Duplicate names are rejected so a later entry cannot overwrite an
                // already-written file.
                require(isSafeEntry(entry.name) && !entry.isDirectory && names.add(entry.name)) { "Unsafe or duplicate archive entry: ${entry.name}" }
                require(names.size <= MAX_ENTRIES) { "Too many archive entries." }
                // The two JSON files get a 4 MiB cap; every other entry may hold up to 500 MiB of
                // media.
                val bound = if (entry.name == "settings.json" || entry.name == "manifest.json") MAX_JSON else MAX_MEDIA
                val output = File(directory, entry.name); output.parentFile?.mkdirs()
                FileOutputStream(output).use { stream -> total += copyBounded(zip, stream, bound) }
                // The running total across all entries caps expansion at 750 MiB even when each
                // entry is within its own bound.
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
        require(config.schemaVersion == 1 && config.profiles.isNotEmpty() && config.profiles.size <= 6 && config.profiles.distinctBy { it.id }.size == config.profiles.size && config.profiles.any { it.id == config.activeProfileId }) { "Invalid or incompatible launcher settings." }
        val media = manifest.media.map { it.path }.toSet()
        // Every extracted file other than the two JSON files must be listed exactly once in the
        // manifest, and nothing else may be listed.
        require(manifest.media.size == names.size - 2 && media.size == manifest.media.size && media == names - setOf("settings.json", "manifest.json")) { "Archive media list does not match its contents." }
        manifest.media.forEach { item ->
            val valid = when (item.kind) {
                "image" -> listOf(".jpg", ".png", ".webp").any { item.path.endsWith(it) }
                "video" -> item.path.endsWith(".mp4")
                "font" -> item.path.endsWith(".ttf") || item.path.endsWith(".otf")
                else -> false
            }
            require(valid && item.bytes in 0..MAX_MEDIA && item.sha256.matches(Regex("[a-f0-9]{64}"))) { "Invalid media metadata: ${item.path}" }
            val mediaFile = File(directory, item.path)
            BufferedInputStream(mediaFile.inputStream()).use { probe ->
                val header = ByteArray(16)
                // Fewer than 12 bytes read fails the signature check, so empty or tiny media files
                // are refused.
                require(validSignature(item.kind, item.path, header, probe.read(header))) { "Unsupported media: ${item.path}" }
            }
            // Size and SHA-256 are compared against the manifest; the hex digest is lowercase to
            // match the required pattern.
            require(mediaFile.length() == item.bytes && mediaFile.inputStream().use { input ->
                val digest = MessageDigest.getInstance("SHA-256")
                ByteArray(64 * 1024).also { buffer -> while (true) { val count = input.read(buffer); if (count < 0) break; digest.update(buffer, 0, count) } }
                digest.digest().hex() == item.sha256
            }) { "Corrupt media: ${item.path}" }
        }
        val references = collectReferences(config)
        // Only references into the archive's own assets are accepted, so restore never points at
        // outside content.
        require(references.all { it.startsWith("portable:assets/") }) { "Backup contains external media references." }
        config.profiles.forEach { profile ->
            require(profile.appearance.customFontUri?.let { it.endsWith(".ttf") || it.endsWith(".otf") } != false &&
                profile.appearance.wallpaperSlideshow?.slides.orEmpty().all { slide -> listOf(".jpg", ".png", ".webp").any { slide.uri.endsWith(it) } } &&
                profile.tileOverrides.all { it.iconLocalUri?.let { uri -> listOf(".jpg", ".png", ".webp").any { uri.endsWith(it) } } != false }) { "Media references have incompatible types." }
        }
        // A reference with no manifest entry does not fail parsing; it is reported and disables
        // restore.
        val missing = references.filter { ref -> manifest.media.none { "portable:${it.path}" == ref } }.distinct()
        val warnings = if (missing.isEmpty()) emptyList() else listOf("Some referenced media is missing; restore is disabled.")
        return Parsed(config, manifest, directory, missing, warnings)
    } catch (error: Exception) { directory.deleteRecursively(); throw error }
}
/**
 * Only the two JSON names and flat asset names of 1 to 80 safe characters with a known extension
 * are accepted, so no entry can escape the directory.
 */
internal fun isSafeEntry(path: String) = path == "settings.json" || path == "manifest.json" || path.matches(Regex("assets/[A-Za-z0-9_-]{1,80}\\.(jpg|png|webp|mp4|ttf|otf)")) && !path.contains("..") && !path.startsWith("/")
private fun validSignature(kind: String, path: String, bytes: ByteArray, count: Int): Boolean {
    if (count < 12) return false
    fun at(index: Int, value: String) = value.indices.all { bytes[index + it] == value[it].code.toByte() }
    return when (kind) {
        "image" -> when {
            // JPEG files begin with bytes 255, 216, 255.
            path.endsWith(".jpg") -> bytes[0].toInt() and 255 == 255 && bytes[1].toInt() and 255 == 216 && bytes[2].toInt() and 255 == 255
            // PNG files begin with byte 137 followed by "PNG".
            path.endsWith(".png") -> bytes[0].toInt() and 255 == 137 && at(1, "PNG")
            // WebP uses a RIFF container with "WEBP" at offset 8.
            path.endsWith(".webp") -> at(0, "RIFF") && at(8, "WEBP")
            else -> false
        }
        "video" -> path.endsWith(".mp4") && at(4, "ftyp")
        "font" -> (path.endsWith(".ttf") && bytes[0] == 0.toByte() && bytes[1] == 1.toByte() && bytes[2] == 0.toByte() && bytes[3] == 0.toByte()) || (path.endsWith(".otf") && at(0, "OTTO"))
        else -> false
    }
}
internal fun copyBounded(input: java.io.InputStream, output: java.io.OutputStream, limit: Long, digest: MessageDigest? = null, ensureActive: () -> Unit = { if (Thread.currentThread().isInterrupted) throw InterruptedIOException("Backup interrupted.") }): Long {
    val buffer = ByteArray(64 * 1024); var copied = 0L
    // Cancellation is checked before every read, so an interrupted thread stops within one 64 KiB
    // block.
    while (true) { ensureActive(); val read = input.read(buffer); if (read < 0) return copied
        copied += read
        // The limit is checked before writing, so at most the allowed number of bytes reaches the
        // output.
        if (copied > limit) throw IllegalArgumentException("File exceeds allowed size (${limit / 1024 / 1024} MiB).")
        output.write(buffer, 0, read); digest?.update(buffer, 0, read) }
}
private fun ByteArray.hex() = joinToString("") { "%02x".format(it) }

private fun putText(zip: ZipOutputStream, path: String, text: String) {
    // The same 4 MiB bound that extraction enforces is applied on export, so an exported backup
    // can always be read back.
    require(text.toByteArray(Charsets.UTF_8).size <= MAX_JSON) { "Settings exceed the 4 MiB limit." }
    zip.putNextEntry(ZipEntry(path))
    zip.write(text.toByteArray(Charsets.UTF_8))
    zip.closeEntry()
}

internal fun rewriteReferences(config: LauncherConfiguration, map: (String, String) -> String?): LauncherConfiguration =
    config.copy(profiles = config.profiles.map { profile ->
        profile.copy(appearance = profile.appearance.copy(
            customWallpaperUri = profile.appearance.customWallpaperUri?.let { uri ->
                val cleanUri = uri.substringBefore('?').lowercase()
                // Query text is dropped and case ignored when deciding kind, e.g. "a.MP4?x=1"
                // counts as video.
                map(if (cleanUri.endsWith(".mp4")) "video" else "image", uri)
            },
            customFontUri = profile.appearance.customFontUri?.let { map("font", it) },
            wallpaperSlideshow = profile.appearance.wallpaperSlideshow?.let { show ->
                show.copy(slides = show.slides.mapNotNull { slide -> map("image", slide.uri)?.let { slide.copy(null, it) } })
            }
        ), tileOverrides = profile.tileOverrides.map { override ->
            // Positional copy: keeps the first three fields and clears the fourth.
            val (first, second, third) = override
            override.copy(first, second, third, null, override.iconLocalUri?.let { uri -> map("image", uri) })
        })
    })
private fun collectReferences(config: LauncherConfiguration) = config.profiles.flatMap { profile ->
    listOfNotNull(profile.appearance.customWallpaperUri, profile.appearance.customFontUri) +
        profile.appearance.wallpaperSlideshow?.slides.orEmpty().map { it.uri } + profile.tileOverrides.mapNotNull { it.iconLocalUri }
}
// Walks the ZIP central directory and rejects symbolic links and encrypted entries.
internal fun checkZipLinks(file: File) = RandomAccessFile(file, "r").use { zip ->
    fun u16(bytes: ByteArray, index: Int) = (bytes[index].toInt() and 255) or ((bytes[index + 1].toInt() and 255) shl 8)
    fun u32(bytes: ByteArray, index: Int) = u16(bytes, index).toLong() or (u16(bytes, index + 2).toLong() shl 16)
    val length = zip.length()
    require(length >= 22) { "Not a ZIP archive." }
    // The end-of-central-directory record is 22 bytes plus a comment of at most 65535 bytes, so
    // 65557 bytes from the end always contains it when present.
    val tailSize = minOf(length, 65557L).toInt()
    val tail = ByteArray(tailSize)
    zip.seek(length - tailSize)
    zip.readFully(tail)
    // Scanning backwards and requiring the comment length to reach exactly the end of the file
    // rejects a signature that merely appears inside the comment.
    val end = (tailSize - 22 downTo 0).firstOrNull {
        u32(tail, it) == 0x06054b50L && it + 22 + u16(tail, it + 20) == tailSize
    } ?: error("Invalid ZIP directory.")
    val count = u16(tail, end + 10)
    // Entries on this disk must equal the total, so split archives are refused; the directory's
    // size and offset must fit inside the file before any seek.
    require(count <= MAX_ENTRIES && u16(tail, end + 8) == count && u32(tail, end + 12) <= length && u32(tail, end + 16) < length) { "Unsupported ZIP directory." }
    var offset = u32(tail, end + 16)
    repeat(count) {
        require(offset + 46 <= length) { "Truncated ZIP directory." }
        zip.seek(offset)
        val header = ByteArray(46)
        zip.readFully(header)
        require(u32(header, 0) == 0x02014b50L) { "Invalid ZIP directory entry." }
        // The upper 16 bits of the external attributes hold the Unix mode; 0xA000 in the file-type
        // bits marks a symbolic link.
        require((u32(header, 38).ushr(16).toInt() and 0xF000) != 0xA000) { "Symbolic links are not allowed in backups." }
        // Bit 0 of the general-purpose flags marks an encrypted entry.
        require(u16(header, 8) and 1 == 0) { "Encrypted ZIP entries are not supported." }
        // Each central header is 46 fixed bytes followed by the name, extra field and comment,
        // whose lengths sit at offsets 28, 30 and 32.
        offset += (u16(header, 28) + 46 + u16(header, 30) + u16(header, 32)).toLong()
    }
}
