/*
 * Sends focus to topFocusRequester when the viewport is short and to firstActionFocusRequester
 * otherwise; each call makes exactly one request.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.ui.focus.FocusRequester

internal fun requestOnboardingFocus(
    shortViewport: Boolean,
    topFocusRequester: FocusRequester,
    firstActionFocusRequester: FocusRequester,
) {
    if (shortViewport) topFocusRequester.requestFocus() else firstActionFocusRequester.requestFocus()
}
