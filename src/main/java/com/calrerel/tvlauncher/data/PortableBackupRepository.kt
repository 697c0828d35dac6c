package com.calrerel.tvlauncher.data

import android.content.Context
import android.net.Uri
import com.calrerel.tvlauncher.model.AppRow
import com.calrerel.tvlauncher.model.LauncherConfiguration
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.security.MessageDigest
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

class PortableBackupRepository(
    private val context: Context,
    private val store: LauncherDataStore = LauncherDataStore(context),
) {
    private val json = Json { encodeDefaults = true; ignoreUnknownKeys = false }
    private val root: File get() = File(context.filesDir, "portable-backups")
    private val staging: File get() = File(context.cacheDir, "portable-backup-staging")

    /**
     * The update rejects the restore if the stored settings no longer equal the ones captured
     * before the safety backup, so concurrent edits are not silently replaced.
     */
    suspend fun confirmRestore(preview: PortableBackupPreview) = confirmRestore(preview) { expected, configuration ->
        store.update { current ->
            check(current == expected) { "Settings changed during restore. Inspect the backup again." }
            configuration
        }
    }

    suspend fun export(destination: Uri, configuration: LauncherConfiguration) = withContext(Dispatchers.IO) {
        require(destination.scheme == "content") { "Choose a document provider to save the backup." }
        staging.mkdirs()
        val temporary = File.createTempFile("export-", ".zip", staging)
        try {
            writeArchive(temporary, configuration, allowMissing = false)
            // Mode "wt" truncates the document so a shorter backup leaves no trailing bytes from
            // an earlier file.
            context.contentResolver.openOutputStream(destination, "wt")?.use { output ->
                temporary.inputStream().use { input -> copyBounded(input, output, 524_288_000L) }
            } ?: error("The document provider cannot write this file.")
        } finally {
            temporary.delete()
        }
    }

    suspend fun inspect(source: Uri): PortableBackupPreview = withContext(Dispatchers.IO) {
        require(source.scheme == "content") { "Choose a local document from the file picker." }
        staging.mkdirs()
        val archive = File.createTempFile("import-", ".zip", staging)
        try {
            context.contentResolver.openInputStream(source)?.use { input ->
                archive.outputStream().use { output -> copyBounded(input, output, 524_288_000L) }
            } ?: error("The document provider cannot read this file.")
            val parsed = readArchive(archive)
            // Inspection only needs counts and the missing list, so extracted media is removed
            // immediately and only the staged zip is kept for the preview.
            parsed.extracted.deleteRecursively()
            val packages = parsed.configuration.profiles.flatMap { profile ->
                profile.favouritePackages + profile.categories.flatMap { it.appPackages } +
                    profile.hiddenPackages + profile.recentPackages
            }
            PortableBackupPreview(parsed.configuration.profiles.size, packages.distinct().size, parsed.manifest.media.size, parsed.missing, parsed.warnings, archive)
        } catch (exception: Exception) {
            archive.delete()
            throw exception
        }
    }

    fun discardPreview(preview: PortableBackupPreview) {
        // Only files inside staging are deleted, so a preview pointing elsewhere never removes an
        // outside file.
        if (preview.stagedArchive.parentFile?.canonicalFile == staging.canonicalFile) {
            preview.stagedArchive.delete()
        }
    }

    fun latestSafetyBackup(): File? = File(root, "before-restore.zip").takeIf(File::isFile)

    suspend fun inspectSafetyBackup(): PortableBackupPreview = withContext(Dispatchers.IO) {
        val source = checkNotNull(latestSafetyBackup()) { "No pre-restore safety backup exists." }
        staging.mkdirs()
        val archive = File.createTempFile("safety-", ".zip", staging)
        try {
            source.inputStream().use { input ->
                archive.outputStream().use { output -> copyBounded(input, output, 524_288_000L) }
            }
            val parsed = readArchive(archive)
            parsed.extracted.deleteRecursively()
            // Unlike inspect, this count includes only favourites and category apps.
            val packages = parsed.configuration.profiles.flatMap { it.favouritePackages + it.categories.flatMap(AppRow::appPackages) }
            PortableBackupPreview(parsed.configuration.profiles.size, packages.distinct().size, parsed.manifest.media.size, parsed.missing, parsed.warnings, archive)
        } catch (exception: Exception) {
            archive.delete()
            throw exception
        }
    }

    suspend fun confirmRestore(
        preview: PortableBackupPreview,
        onCommitConfiguration: suspend (expected: LauncherConfiguration, restored: LauncherConfiguration) -> Unit,
    ): Unit = withContext(Dispatchers.IO) {
        // The archive must still exist in staging; a preview whose file was discarded or moved
        // elsewhere cannot be restored.
        require(preview.stagedArchive.isFile && preview.stagedArchive.parentFile?.canonicalFile == staging.canonicalFile) { "This preview has expired. Select the backup again." }
        val parsed = readArchive(preview.stagedArchive)
        if (parsed.missing.isNotEmpty()) {
            parsed.extracted.deleteRecursively()
            error("Backup is incomplete: ${parsed.missing.joinToString()}.")
        }
        val expected = try {
            store.configuration.first()
        } catch (exception: Exception) {
            parsed.extracted.deleteRecursively()
            throw exception
        }
        root.mkdirs()
        // The pending name is random, so a failed write never overwrites the previous safety
        // backup; only a successful rename replaces before-restore.zip.
        val pending = File(root, "before-restore-${UUID.randomUUID()}.tmp")
        val complete = File(root, "before-restore.zip")
        val assets = File(context.filesDir, "tv-sync-assets/portable-${UUID.randomUUID()}")
        val language = AppLanguageRepository(context)
        val originalLanguage = language.selectedTag
        var committed = false
        try {
            writeArchive(pending, expected, allowMissing = true)
            // Failure here is raised before any asset is copied or settings change, so nothing
            // needs rolling back.
            if (!pending.renameTo(complete)) throw IllegalArgumentException("Could not save the pre-restore safety backup.")
            if (!assets.mkdirs()) throw IllegalArgumentException("Could not create the restore asset directory.")
            val mapped = mutableMapOf<String, String>()
            parsed.manifest.media.forEach { media ->
                val target = File(assets, media.path.substringAfterLast('/'))
                // Each file is stored under its last path segment only, so archive paths cannot
                // place files outside the new asset directory.
                File(parsed.extracted, media.path).inputStream().use { input -> target.outputStream().use { output -> copyBounded(input, output, 524_288_000L) } }
                mapped["portable:${media.path}"] = android.net.Uri.fromFile(target).toString()
            }
            val restored = rewriteReferences(parsed.configuration) { type, reference ->
                check(reference.startsWith("portable:")) { "Unexpected non-portable $type reference in backup." }
                mapped[reference] ?: error("Missing $type: $reference")
            }
            // Set before the callback so that a failure inside or after the commit triggers the
            // rollback check below; earlier failures leave settings untouched.
            committed = true
            onCommitConfiguration(expected, restored)
            language.select(parsed.manifest.languageTag)
        } catch (exception: Exception) {
            if (committed) {
                // Roll back only if the stored settings still point at this restore's assets.
                try {
                    val current = store.configuration.first()
                    // Restoring only when some profile references this restore's asset directory
                    // avoids overwriting changes made by someone else after the commit.
                    if (current != expected && current.profiles.any { profile ->
                            collectReferences(LauncherConfiguration(profiles = listOf(profile))).any { it.contains(assets.name) }
                        }) {
                        withContext(NonCancellable) { onCommitConfiguration(current, expected) }
                    }
                } catch (rollbackFailure: Exception) { exception.addSuppressed(rollbackFailure) }
            }
            try { language.select(originalLanguage) } catch (languageFailure: Exception) { exception.addSuppressed(languageFailure) }
            // Assets are kept when rollback or language restore also failed, because the stored
            // settings may still reference files in this directory.
            if (exception.suppressed.isEmpty()) assets.deleteRecursively()
            throw exception
        } finally {
            pending.delete()
            parsed.extracted.deleteRecursively()
            // The preview is single-use; its staged archive is removed whether or not the restore
            // succeeded.
            discardPreview(preview)
        }
    }

    private fun writeArchive(destination: File, configuration: LauncherConfiguration, allowMissing: Boolean) {
        val media = mutableListOf<PortableMedia>()
        val entries = mutableMapOf<String, String>()
        var next = 0
        val portable = rewriteReferences(configuration) { type, reference ->
            entries.getOrPut("$type:$reference") {
                require(reference.startsWith("content://") || reference.startsWith("file://")) { "Cannot export a network or foreign $type reference." }
                // The safety backup must succeed even when media is unreadable, so a type-based
                // default extension is used instead of failing.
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
                        val bytes = copyBounded(input, zip, 524_288_000L, digest)
                        zip.closeEntry()
                        media += PortableMedia(path, type, digest.digest().hex(), bytes)
                    }
                }
            }
            // Media that could not be opened is dropped from the archived settings by mapping its
            // portable reference to null, so the archive never points at an entry it lacks.
            val archivedConfiguration = if (missing.isEmpty()) portable else rewriteReferences(portable) { _, reference ->
                reference.takeUnless { mapped -> entries.any { it.value == mapped && missing.contains(it.key.substringAfter(':')) } }
            }
            putText(zip, "settings.json", json.encodeToString(LauncherConfiguration.serializer(), archivedConfiguration))
            putText(zip, "manifest.json", json.encodeToString(PortableManifest.serializer(), PortableManifest(media = media, languageTag = AppLanguageRepository(context).selectedTag)))
        }
        // Checked after the zip is closed, because only then is the final compressed length known.
        require(destination.length() <= 524_288_000L) { "Backup exceeds the 500 MiB archive limit." }
    }

    private fun readArchive(source: File): Parsed = extractPortableArchive(source, File(staging, "unpacked-${UUID.randomUUID()}"))

    private fun openLocal(reference: String): InputStream {
        val uri = Uri.parse(reference)
        return when (uri.scheme) {
            "content" -> context.contentResolver.openInputStream(uri) ?: error("Cannot read $reference")
            "file" -> {
                val file = File(checkNotNull(uri.path) { "Invalid file URI" }).canonicalFile
                val filesDir = context.filesDir.canonicalFile
                // The trailing separator stops a sibling such as files-other from matching the
                // files directory prefix.
                require(file.path.startsWith(filesDir.path + File.separator) && file.isFile) { "Cannot export media outside this app's private files." }
                FileInputStream(file)
            }
            else -> error("Unsupported media reference.")
        }
    }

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
