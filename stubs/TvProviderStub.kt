// Stands in for the TV provider (authority android.media.tv, TvContract), which Robolectric lacks: it
// answers the two queries PreviewChannelsRepository makes, the channels and one channel's preview
// programs, from stubs/preview-channels.txt. Every channel there is an app's preview channel the user
// lets show (TYPE_PREVIEW, browsable); channel ids count from 1 in the file's order. Registered by
// TvDeviceStubs.install.
package com.calrerel.tvlauncher.stubs

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.media.tv.TvContract.Channels
import android.media.tv.TvContract.PreviewPrograms
import android.net.Uri
import java.io.File

class TvProviderStub : ContentProvider() {
    private val channels = mutableListOf<Map<String, Any?>>()
    private val programs = mutableListOf<Map<String, Any?>>()

    override fun onCreate(): Boolean {
        File(System.getProperty("stubs.dir", "stubs"), "preview-channels.txt").readLines()
            .filter { it.isNotBlank() && !it.startsWith("#") }
            .forEach { line ->
                if (line.startsWith(" ")) {
                    val (title, poster, intent) = line.split('|').map { it.trim() }
                    programs += mapOf(
                        PreviewPrograms.COLUMN_CHANNEL_ID to channels.size.toLong(),
                        PreviewPrograms.COLUMN_TITLE to title,
                        PreviewPrograms.COLUMN_POSTER_ART_URI to poster.ifEmpty { null },
                        PreviewPrograms.COLUMN_INTENT_URI to intent,
                    )
                } else {
                    channels += mapOf(
                        Channels._ID to channels.size + 1L,
                        Channels.COLUMN_TYPE to Channels.TYPE_PREVIEW,
                        Channels.COLUMN_BROWSABLE to 1,
                        Channels.COLUMN_PACKAGE_NAME to line.substringBefore(' '),
                        Channels.COLUMN_DISPLAY_NAME to line.substringAfter(' '),
                    )
                }
            }
        return true
    }

    /** content://android.media.tv/channel, or /preview_program?channel=<id> (TvContract.buildPreviewProgramsUriForChannel). */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        // Selection, selection arguments and sort order are ignored, and a URI for one channel by
        // id gives null, unlike Android's TV provider.
        val rows = when (uri.path) {
            "/channel" -> channels
            "/preview_program" -> programs.filter { it[PreviewPrograms.COLUMN_CHANNEL_ID] == uri.getQueryParameter("channel")?.toLongOrNull() }
            else -> return null
        }
        val columns = projection ?: rows.firstOrNull()?.keys?.toTypedArray() ?: emptyArray()
        return MatrixCursor(columns).apply { rows.forEach { row -> addRow(columns.map { row[it] }) } }
    }

    override fun getType(uri: Uri): String? = null

    /**
     * Writes are dropped here: nothing is inserted, updated or deleted, where Android's TV
     * provider stores such changes.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0
}
