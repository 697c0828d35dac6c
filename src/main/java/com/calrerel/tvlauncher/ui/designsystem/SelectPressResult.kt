/*
 * Results that RemoteSelectPress returns to the key handler for select key events.
 */
package com.calrerel.tvlauncher.ui.designsystem

internal enum class SelectPressResult {
    IGNORED,
    CONSUMED,
    STARTED,
    CLICK,
    LONG_CLICK,
}
