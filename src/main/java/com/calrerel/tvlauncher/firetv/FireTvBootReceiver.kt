/*
 * Opens the launcher activity after boot completes, but only on supported Fire TV devices with the
 * boot option on. A refused launch is logged at info level instead of thrown.
 */
package com.calrerel.tvlauncher.firetv

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class FireTvBootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        if (!FireTvHomeControl.supportsRedirect(context) || !FireTvHomeControl.bootEnabled(context)) return
        runCatching { context.startActivity(FireTvHomeControl.launcherIntent(context)) }
            .onFailure { Log.i("AppLaunchRFireTv", "Fire OS did not allow launch at boot.", it) }
    }
}
