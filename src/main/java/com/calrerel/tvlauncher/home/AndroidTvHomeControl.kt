/*
 * Keeps the Android TV Home-button redirect switch, the launch-on-boot switch and a redirect pause
 * deadline in one private preferences file. Each setter writes with apply, so the new value is
 * readable from memory at once and reaches disk later.
 */
package com.calrerel.tvlauncher.home

import android.content.Context
import android.content.SharedPreferences

/** Android TV Home-button redirect and launch-on-boot choices, kept in this app's preferences. */
object AndroidTvHomeControl {
    private const val PREFS = "applaunchr_android_tv_home"
    private const val REDIRECT = "redirect"
    private const val BOOT = "boot"
    /**
     * Holds an absolute wall-clock time in milliseconds, not a length of time.
     */
    private const val PAUSE_UNTIL = "pause_until"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * The redirect stays off until a value has been stored.
     */
    fun redirectEnabled(context: Context): Boolean = prefs(context).getBoolean(REDIRECT, false)

    fun setRedirectEnabled(context: Context, enabled: Boolean) =
        prefs(context).edit().putBoolean(REDIRECT, enabled).apply()

    fun setBootEnabled(context: Context, enabled: Boolean) =
        prefs(context).edit().putBoolean(BOOT, enabled).apply()

    /**
     * Multiplying by 1000L widens to Long before the multiply, so 90 seconds stores now plus
     * 90_000 ms with no Int overflow.
     */
    fun pauseRedirect(context: Context, seconds: Int) =
        prefs(context).edit().putLong(PAUSE_UNTIL, System.currentTimeMillis() + seconds * 1000L).apply()
}
