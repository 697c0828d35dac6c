/*
 * True only for a repeated key-down (repeatCount above 0) of a press not yet handled, with the
 * feature supported and on.
 */
package com.calrerel.tvlauncher.firetv

object FireTvMenuDecision {
    fun shouldOpenLauncher(
        supported: Boolean,
        enabled: Boolean,
        isDown: Boolean,
        repeatCount: Int,
        alreadyHandled: Boolean,
    ): Boolean =
        supported && enabled && isDown && repeatCount > 0 && !alreadyHandled
}
