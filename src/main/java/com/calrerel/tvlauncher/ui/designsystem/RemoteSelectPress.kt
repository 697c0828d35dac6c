/*
 * Tracks one held select key and sorts its down, timeout and up events into SelectPressResult
 * values. A press starts on the first down and turns into a long click at most once, through key
 * repeats, the long-press flag or the timeout. It ends on up with CLICK or CONSUMED.
 */
package com.calrerel.tvlauncher.ui.designsystem

internal class RemoteSelectPress {
    /**
     * Key code of the press in progress; null when no select key is held.
     */
    private var heldKey: Int? = null
    /**
     * Set once a press has produced LONG_CLICK, so later triggers are ignored and the release
     * returns CONSUMED.
     */
    private var longClicked = false

    fun down(keyCode: Int, repeatCount: Int = 0, isLongPress: Boolean = false): SelectPressResult {
        if (!isSelectKey(keyCode)) {
            return SelectPressResult.IGNORED
        }

        // A second select key pressed while another is held is swallowed.
        val trackedKey = heldKey
        if (trackedKey != null && trackedKey != keyCode) {
            return SelectPressResult.CONSUMED
        }

        val isNewKeyDown = trackedKey == null
        if (isNewKeyDown) {
            heldKey = keyCode
        }

        // Key repeats or a system long-press flag count as a long click, reported once per press.
        if (!longClicked && (repeatCount > 0 || isLongPress)) {
            longClicked = true
            return SelectPressResult.LONG_CLICK
        }

        // For example, a first down with repeatCount 0 gives STARTED, and a repeat after the long
        // click gives CONSUMED.
        return if (isNewKeyDown && !longClicked) {
            SelectPressResult.STARTED
        } else {
            SelectPressResult.CONSUMED
        }
    }

    /**
     * Called by the timer; returns LONG_CLICK only if the same key is still held and no long click
     * has fired yet.
     */
    fun timeout(keyCode: Int): SelectPressResult {
        if (heldKey != keyCode || longClicked) {
            return SelectPressResult.IGNORED
        }

        longClicked = true
        return SelectPressResult.LONG_CLICK
    }

    fun up(keyCode: Int): SelectPressResult {
        if (heldKey != keyCode) {
            return SelectPressResult.IGNORED
        }

        heldKey = null
        val result = if (longClicked) {
            SelectPressResult.CONSUMED
        } else {
            SelectPressResult.CLICK
        }
        longClicked = false
        return result
    }

    /**
     * Clears the press without reporting anything, as when disposal happens mid-press.
     */
    fun cancel() {
        heldKey = null
        longClicked = false
    }
}
