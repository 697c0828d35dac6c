package com.calrerel.tvlauncher.data

import android.media.tv.TvContract
import android.os.Build

/**
 * Preview channels need API 26 and the TV listings permission; each missing one has its own error.
 */
internal fun validatePreviewListingsAccess(sdkInt: Int, permissionGranted: Boolean) {
    // Checked first, so a device below API 26 always gets UnsupportedDevice, whatever the
    // permission state.
    if (sdkInt < Build.VERSION_CODES.O) throw PreviewChannelsException.UnsupportedDevice()
    // Reached only on API 26 or later.
    if (!permissionGranted) throw PreviewChannelsException.PermissionRequired()
}

/**
 * Only browsable preview channels of an app the launcher shows are kept.
 */
internal fun isEligiblePreviewChannel(
    type: String?,
    browsable: Long?,
    packageName: String?,
    eligiblePackages: Set<String>,
): Boolean = type == TvContract.Channels.TYPE_PREVIEW && browsable == 1L && packageName in eligiblePackages

/**
 * The row limit ended the scan before any channel was kept; channels already found are shown.
 */
internal fun previewScanIncomplete(scannedRows: Int, maxRowsScanned: Int, keptChannels: Int): Boolean =
    scannedRows >= maxRowsScanned && keptChannels == 0
