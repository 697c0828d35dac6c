package com.calrerel.tvlauncher.data

/**
 * The user left the Google Play purchase dialog. Not a CancellationException, so callers can tell
 * it apart from coroutine cancellation and report "no change".
 */
class PurchaseCancelledException : Exception("Google Play purchase was cancelled.")
