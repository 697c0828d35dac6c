/*
 * Copies a picked content image into app-private storage after size, signature, animation and
 * dimension checks, and later resolves or deletes those copies. import streams the image into a
 * hidden temp file, runs verifiedMime and requireStill on it, reads its bounds, then renames it to
 * a slide- file whose file URI becomes the WallpaperSlide. checkedPrivateFile turns a stored URI
 * back into a File only inside the two listed folders, and reconcile deletes slide- files that no
 * profile's slides resolve to.
 */
package com.calrerel.tvlauncher.data

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import com.calrerel.tvlauncher.model.WallpaperSlide
import com.calrerel.tvlauncher.model.WallpaperSlideshow
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.net.URI
import java.util.Locale
import java.util.UUID

object WallpaperSlideshowImages {
    private const val MAX_BYTES = 25L * 1024 * 1024
    /**
     * Every MIME type verifiedMime can return is a key here, which the getValue call in import
     * relies on.
     */
    private val extensions = mapOf(
        "image/jpeg" to "jpg",
        "image/png" to "png",
        "image/webp" to "webp",
    )

    fun privateFile(context: Context, slide: WallpaperSlide): File? =
        checkedPrivateFile(context.filesDir, slide.uri)

    /**
     * Returns null for an unparsable or non-file URI, a missing, empty or oversized file, a file
     * not directly inside either folder, or another extension. Paths are canonicalized first, so
     * .. segments resolve before the parent check.
     */
    internal fun checkedPrivateFile(filesDir: File, value: String): File? {
        val uri = runCatching { URI(value) }.getOrNull() ?: return null
        if (uri.scheme != "file" || uri.host != null) return null
        val file = runCatching { File(uri).canonicalFile }.getOrNull() ?: return null
        val canonicalDir = File(filesDir, "wallpaper-slideshow").canonicalFile
        val legacyDir = File(filesDir, "tv-sync-assets").canonicalFile
        return file.takeIf {
            it.isFile && it.length() in 1..MAX_BYTES &&
                (it.parentFile == canonicalDir || it.parentFile == legacyDir) &&
                it.extension.lowercase(Locale.ROOT) in setOf("jpg", "png", "webp")
        }
    }

    fun import(context: Context, source: Uri): WallpaperSlide {
        require(source.scheme == "content") { "Choose an image from the document picker." }
        val dir = File(context.filesDir, "wallpaper-slideshow")
        if (!dir.isDirectory && !dir.mkdirs()) throw IOException("Unable to create private image storage.")
        // The dot prefix keeps this name out of reconcile's pattern; the finally block deletes it
        // on failure, and after a successful rename the delete finds nothing.
        val temp = File(dir, ".import-${UUID.randomUUID()}")
        try {
            val input = context.contentResolver.openInputStream(source)
                ?: throw IOException("Unable to read the selected image.")
            input.use { stream -> temp.outputStream().use { output ->
                val buffer = ByteArray(32_768)
                var total = 0L
                while (true) {
                    val read = stream.read(buffer)
                    if (read < 0) break
                    total += read
                    if (total > MAX_BYTES) throw IOException("Image exceeds the 25 MB limit.")
                    output.write(buffer, 0, read)
                }
                if (total == 0L) throw IOException("The selected image is empty.")
            } }
            val mime = verifiedMime(temp)
                ?: throw IOException("Choose a still JPEG, PNG or WebP image (not GIF or video).")
            requireStill(temp)
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(temp.path, bounds)
            // Each side must be 1 to 16,384 pixels and the area at most 100,000,000: 10,000 by
            // 10,000 passes, 16,384 by 16,384 fails.
            if (bounds.outWidth !in 1..16_384 || bounds.outHeight !in 1..16_384 ||
                bounds.outWidth.toLong() * bounds.outHeight > 100_000_000L
            ) throw IOException("Image dimensions are unsupported or too large.")
            val target = File(dir, "slide-${UUID.randomUUID()}.${extensions.getValue(mime)}")
            if (!temp.renameTo(target)) throw IOException("Unable to save the image privately.")
            return WallpaperSlide(uri = Uri.fromFile(target).toString())
        } finally {
            temp.delete()
        }
    }

    private fun verifiedMime(file: File): String? {
        val h = ByteArray(32)
        val n = file.inputStream().use { it.read(h) }
        // Fewer than 16 bytes cannot hold the WebP chunk name at offsets 12 to 15.
        if (n < 16) return null
        if (h[0] == 0xFF.toByte() && h[1] == 0xD8.toByte() && h[2] == 0xFF.toByte()) return "image/jpeg"
        if (h.copyOfRange(0, 8)
                .contentEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        ) return "image/png"
        if (String(h, 0, 4, Charsets.US_ASCII) == "RIFF" && String(h, 8, 4, Charsets.US_ASCII) == "WEBP") {
            val chunk = String(h, 12, 4, Charsets.US_ASCII)
            // Extended WebP with the animation flag set
            if (chunk == "VP8X" && h[20].toInt() and 0x02 != 0) return null
            if (chunk in setOf("VP8 ", "VP8L", "VP8X")) return "image/webp"
        }
        return null
    }

    fun requireStill(file: File) {
        if (verifiedMime(file) == null) throw IOException("Slideshow images must be still JPEG, PNG or WebP files.")
        if (verifiedMime(file) != "image/png") return
        // Walk the PNG chunks; an acTL chunk marks an animated PNG.
        RandomAccessFile(file, "r").use { input ->
            var cursor = 8L
            // Chunks follow the 8-byte signature as length, type, data and CRC, so the cursor
            // advances by length plus 12: a 13-byte IHDR at offset 8 moves it to 33.
            while (cursor + 12 <= file.length()) {
                input.seek(cursor)
                val length = input.readInt().toUInt().toLong()
                // The length is read as unsigned, and a chunk whose data and CRC would run past
                // the file end is rejected.
                if (length > file.length() - cursor - 12) throw IOException("PNG image is incomplete.")
                val type = ByteArray(4).also(input::readFully).toString(Charsets.US_ASCII)
                if (type == "acTL") throw IOException("Animated PNG files are not supported in slideshows.")
                if (type == "IEND") return
                cursor += length + 12
            }
        }
    }

    fun reconcile(context: Context, allProfiles: List<WallpaperSlideshow?>) {
        val dir = File(context.filesDir, "wallpaper-slideshow").canonicalFile
        val referenced = allProfiles.flatMap { it?.slides.orEmpty() }
            .mapNotNull { privateFile(context, it)?.canonicalPath }.toSet()
        dir.listFiles().orEmpty().forEach { file ->
            if (file.canonicalFile.parentFile == dir && file.name.matches(Regex("slide-[a-f0-9-]{36}\\.(jpg|png|webp)")) &&
                file.canonicalPath !in referenced
            ) file.delete()
        }
    }
}
