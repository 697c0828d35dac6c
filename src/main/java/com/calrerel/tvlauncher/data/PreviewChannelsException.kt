/*
 * Sealed set of the failures that preview channel discovery reports, each with a fixed user-facing
 * message. Only the permission and provider-restriction cases can wrap the underlying exception as
 * a cause.
 */
package com.calrerel.tvlauncher.data

sealed class PreviewChannelsException(message: String, cause: Throwable? = null) :
    Exception(message, cause) {
    class PermissionRequired(cause: Throwable? = null) :
        PreviewChannelsException("Grant TV listings permission to discover preview channels.", cause)

    class ProviderRestricted(cause: Throwable? = null) :
        PreviewChannelsException(
            "This TV's provider denied access to preview channels despite TV listings permission.",
            cause,
        )

    /**
     * Thrown by the repository when its channel caps stop a scan while unread provider rows
     * remain.
     */
    class ScanLimitReached :
        PreviewChannelsException("The TV provider returned more channels than can be checked safely.")

    class Unavailable :
        PreviewChannelsException("Android TV preview data is unavailable from this TV's provider.")

    /**
     * Thrown by the program query when SDK_INT is below O (API 26).
     */
    class UnsupportedDevice :
        PreviewChannelsException("Preview channel discovery requires Android 8.0 (API 26) or later.")
}
