/*
 * Runs an accessibility service that sends the user to this app's launcher activity when the
 * Amazon home screen opens from another app, or when Menu is held. For each window change, the
 * service first lets the settings-pause logic react. It then asks the transition tracker for the
 * previous package and passes every condition to FireTvHomeDecision. A redirect records its time
 * so the next one must wait at least 1.5 s. Menu presses go through FireTvMenuDecision, and
 * menuHandled carries state from the launching key-down to its key-up. The companion flag lets
 * other code see whether the service is bound.
 */
package com.calrerel.tvlauncher.firetv

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Intent
import android.os.SystemClock
import android.util.Log
import android.view.KeyEvent
import android.view.accessibility.AccessibilityEvent

class FireHomeRedirectService : AccessibilityService() {
    private val transition = FireTvWindowTransition()
    /**
     * Uses the SystemClock.elapsedRealtime clock, and starts at 0, so the first redirect passes
     * the spacing check once uptime reaches 1500 ms.
     */
    private var lastRedirectAt = 0L
    /**
     * Stays true from the key-down that opened the launcher until the matching key-up, so later
     * repeats do not launch again and the key-up is consumed.
     */
    private var menuHandled = false

    override fun onServiceConnected() {
        super.onServiceConnected()
        // Without FLAG_REQUEST_FILTER_KEY_EVENTS the system does not deliver key events to
        // onKeyEvent, and the Menu shortcut would never fire.
        serviceInfo = serviceInfo.apply {
            eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
            flags = flags or AccessibilityServiceInfo.FLAG_REQUEST_FILTER_KEY_EVENTS
        }
        connected = true
        // Runs on every connect, so consent and the installed version are recorded each time the
        // service comes up.
        FireTvHomeControl.reconcileServiceAfterUpdate(this)
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        if (event?.eventType != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) return
        // An empty class name makes the HomeActivity check fail, so events that lack one never
        // redirect.
        val packageName = event.packageName?.toString() ?: return
        val className = event.className?.toString().orEmpty()
        // Called before the transition check so a settings window can end a settings pause even
        // when no redirect follows.
        FireTvHomeControl.onSettingsWindow(this, packageName, className)
        val now = SystemClock.elapsedRealtime()
        val previous = transition.observe(packageName, now) ?: return
        val supported = FireTvHomeControl.supportsRedirect(this)
        val enabled = FireTvHomeControl.redirectEnabled(this)
        val paused = FireTvHomeControl.isPaused(this)
        if (
            FireTvHomeDecision.shouldRedirect(
                supported = supported,
                enabled = enabled,
                paused = paused,
                currentPackage = packageName,
                previousPackage = previous,
                activityName = className,
                elapsedMs = now,
                lastRedirectMs = lastRedirectAt,
            )
        ) {
            // Marked and timestamped before the launch, so a launch the OS blocks still counts
            // toward the 1.5 s spacing.
            transition.markHandled()
            lastRedirectAt = now
            runCatching { startActivity(FireTvHomeControl.launcherIntent(this)) }
                .onFailure { Log.w("AppLaunchRFireTv", "Home redirect was blocked by Fire OS.", it) }
        }
    }

    override fun onKeyEvent(event: KeyEvent): Boolean {
        // Returning false leaves every non-Menu key to the system.
        if (event.keyCode != KeyEvent.KEYCODE_MENU) return false
        if (event.action == KeyEvent.ACTION_UP) {
            // The key-up is consumed only when its press opened the launcher, and the flag is
            // reset for the next press.
            val handled = menuHandled
            menuHandled = false
            return handled
        }
        // Only a held Menu press (repeated key-down) opens the launcher.
        val shouldOpen = FireTvMenuDecision.shouldOpenLauncher(
            supported = FireTvHomeControl.supportsRedirect(this),
            enabled = FireTvHomeControl.menuEnabled(this),
            isDown = event.action == KeyEvent.ACTION_DOWN,
            repeatCount = event.repeatCount,
            alreadyHandled = menuHandled,
        )
        // The first key-down has repeatCount 0, so it returns false and reaches the system.
        // Repeats after a launch return true because menuHandled is set.
        if (!shouldOpen) return menuHandled
        menuHandled = true
        runCatching { startActivity(FireTvHomeControl.launcherIntent(this)) }
            .onFailure { Log.w("AppLaunchRFireTv", "Unable to open TVApplaunch\u042F from Menu.", it) }
        // The key is consumed even when startActivity failed, because menuHandled is already true.
        return true
    }

    override fun onInterrupt() = Unit
    override fun onUnbind(intent: Intent?): Boolean {
        // Runs while the service is still considered connected, and drops stored consent only if
        // the service is no longer listed as enabled.
        FireTvHomeControl.onServiceDisconnected(this)
        connected = false
        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        connected = false
        super.onDestroy()
    }

    companion object {
        /**
         * Volatile because FireTvHomeControl.serviceConnected reads it outside the service
         * callbacks. Only the service can change it.
         */
        @Volatile var connected: Boolean = false
            private set
    }
}
