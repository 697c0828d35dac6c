/*
 * Reads the Android TV provider's channel table on the IO dispatcher and keeps rows that pass an
 * eligibility check against the caller's package set. For each kept channel it loads up to 20
 * titled preview programs, and it drops channels that end up with none. Caps bound the work to at
 * most 30 returned channels and 2000 channel rows read. A SecurityException from the provider
 * becomes a PreviewChannelsException subtype. After a failure the listings permission is checked
 * again to tell a missing grant from a provider-side refusal.
 */
package com.calrerel.tvlauncher.data

import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.media.tv.TvContract
import android.os.Build
import android.util.Log
import com.calrerel.tvlauncher.model.PreviewChannel
import com.calrerel.tvlauncher.model.PreviewChannelProgram
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PreviewChannelsRepository(context: Context) {

    /**
     * The application context is held, so the repository does not keep the caller's Activity or
     * Service alive.
     */
    private val appContext = context.applicationContext

    suspend fun discover(eligiblePackages: Set<String>): List<PreviewChannel> = withContext(
        Dispatchers.IO
    ) {
        // The permission state and SDK level are checked by validatePreviewListingsAccess before
        // any provider query runs.
        val permissionGranted = appContext.checkSelfPermission(
            "android.permission.READ_TV_LISTINGS",
        ) == PackageManager.PERMISSION_GRANTED
        validatePreviewListingsAccess(Build.VERSION.SDK_INT, permissionGranted)

        try {
            val channels = mutableListOf<PreviewChannel>()
            // This counts channels whose program query was denied. It is only used after the scan,
            // to decide whether an empty result means the provider is restricted.
            var providerRestrictedPrograms = 0
            // A null cursor is reported as Unavailable; cursor.use then closes the cursor even
            // when an exception escapes the loop.
            val cursor = appContext.contentResolver.query(
                TvContract.Channels.CONTENT_URI,
                CHANNEL_PROJECTION,
                null,
                null,
                null,
            ) ?: throw PreviewChannelsException.Unavailable()
            cursor.use {
                var scannedChannels = 0
                // The loop stops at whichever comes first: 30 collected channels, 2000 rows read,
                // or the end of the cursor.
                while (channels.size < MAX_CHANNELS &&
                    scannedChannels < MAX_CHANNEL_ROWS_SCANNED && it.moveToNext()
                ) {
                    scannedChannels++
                    val type = it.stringValue(TvContract.Channels.COLUMN_TYPE)
                    val browsable = it.longValue(TvContract.Channels.COLUMN_BROWSABLE)
                    val packageName = it.stringValue(TvContract.Channels.COLUMN_PACKAGE_NAME)
                    if (!isEligiblePreviewChannel(type, browsable, packageName, eligiblePackages)) {
                        continue
                    }

                    // Rows with no id, or with a null or blank name, are skipped silently but
                    // still count toward the 2000-row cap.
                    val channelId = it.longValue(TvContract.Channels._ID) ?: continue
                    val displayName = it.stringValue(TvContract.Channels.COLUMN_DISPLAY_NAME)
                        ?.takeIf(String::isNotBlank)
                        ?: continue
                    // A denial for one channel skips only that channel, so the outer handler never
                    // sees it.
                    val programs = try {
                        queryPrograms(channelId)
                    } catch (error: SecurityException) {
                        providerRestrictedPrograms++
                        Log.w(TAG, "Preview programs query denied for channel $channelId.", error)
                        continue
                    }
                    if (programs.isNotEmpty()) {
                        channels += PreviewChannel(
                            title = displayName,
                            packageName = packageName!!,
                            programs = programs,
                        )
                    }
                }
                // The extra moveToNext probes for unread rows, so an exhausted cursor never
                // triggers ScanLimitReached, whatever the counts.
                if (previewScanIncomplete(scannedChannels, MAX_CHANNEL_ROWS_SCANNED, channels.size) &&
                    it.moveToNext()
                ) {
                    throw PreviewChannelsException.ScanLimitReached()
                }
            }
            // For example, if two eligible channels both have their program query denied and
            // nothing else succeeds, this throws; if one succeeds, the partial list is returned.
            if (channels.isEmpty() && providerRestrictedPrograms > 0) {
                throw PreviewChannelsException.ProviderRestricted()
            }
            channels
        } catch (error: SecurityException) {
            Log.w(TAG, "TV provider denied the preview channels query.", error)
            // The permission is re-checked after the failure: if it is granted, the provider
            // itself refused; if not, the grant is missing or was revoked.
            val grantedAfterQuery = appContext.checkSelfPermission(
                "android.permission.READ_TV_LISTINGS",
            ) == PackageManager.PERMISSION_GRANTED
            throw if (grantedAfterQuery) {
                PreviewChannelsException.ProviderRestricted(error)
            } else {
                PreviewChannelsException.PermissionRequired(error)
            }
        }
    }

    private fun queryPrograms(channelId: Long): List<PreviewChannelProgram> {
        // This guard keeps the API 26 URI builder off older devices. The exception propagates out
        // of discover because only SecurityException is caught there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            throw PreviewChannelsException.UnsupportedDevice()
        }

        val programs = mutableListOf<PreviewChannelProgram>()
        // A null cursor here aborts the whole discovery, not just this channel.
        val cursor = appContext.contentResolver.query(
            TvContract.buildPreviewProgramsUriForChannel(channelId),
            PROGRAM_PROJECTION,
            null,
            null,
            null,
        ) ?: throw PreviewChannelsException.Unavailable()

        cursor.use {
            // The limit counts program rows read, including skipped ones without a title.
            var scannedPrograms = 0
            // For example, 25 program rows with 3 untitled ones among the first 20 give 17
            // programs. Poster and deep-link URIs may be null.
            while (scannedPrograms < MAX_PROGRAMS_PER_CHANNEL && it.moveToNext()) {
                scannedPrograms++
                val title = it.stringValue(TvContract.PreviewPrograms.COLUMN_TITLE)
                    ?.takeIf(String::isNotBlank)
                    ?: continue
                programs += PreviewChannelProgram(
                    title = title,
                    posterUri = it.stringValue(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI),
                    deepLinkUri = it.stringValue(TvContract.PreviewPrograms.COLUMN_INTENT_URI),
                )
            }
        }
        return programs
    }

    /**
     * Returns null, instead of throwing, when the column is absent from the cursor (index -1) or
     * holds SQL NULL.
     */
    private fun Cursor.stringValue(columnName: String): String? {
        val index = getColumnIndex(columnName)
        return if (index < 0 || isNull(index)) null else getString(index)
    }

    /**
     * Null here separates an absent or NULL value from a stored 0.
     */
    private fun Cursor.longValue(columnName: String): Long? {
        val index = getColumnIndex(columnName)
        return if (index < 0 || isNull(index)) null else getLong(index)
    }

    private companion object {
        const val MAX_CHANNELS = 30
        const val MAX_PROGRAMS_PER_CHANNEL = 20
        /**
         * This cap counts every row read, eligible or not, while MAX_CHANNELS counts only returned
         * channels.
         */
        const val MAX_CHANNEL_ROWS_SCANNED = 2000
        const val TAG = "PreviewChannels"
        /**
         * Only these columns are fetched; a name read outside a projection yields null through
         * stringValue or longValue.
         */
        val CHANNEL_PROJECTION = arrayOf(
            TvContract.Channels._ID,
            TvContract.Channels.COLUMN_TYPE,
            TvContract.Channels.COLUMN_BROWSABLE,
            TvContract.Channels.COLUMN_DISPLAY_NAME,
            TvContract.Channels.COLUMN_PACKAGE_NAME,
        )
        val PROGRAM_PROJECTION = arrayOf(
            TvContract.PreviewPrograms.COLUMN_TITLE,
            TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI,
            TvContract.PreviewPrograms.COLUMN_INTENT_URI,
        )
    }
}
