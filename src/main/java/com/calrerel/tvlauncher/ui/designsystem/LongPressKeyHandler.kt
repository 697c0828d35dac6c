/*
 * Turns Compose key events into click and long-click callbacks by passing each key down and up to
 * a RemoteSelectPress and acting on the result. A fresh press launches a coroutine that waits the
 * system long-press timeout, then asks the tracker whether to fire the long click. A release
 * cancels that job and fires the click only if no long click happened. The job sits in a shared
 * holder so the disposal step can cancel it too.
 */
package com.calrerel.tvlauncher.ui.designsystem

import android.view.ViewConfiguration
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private class LongPressKeyHandler(
    private val onLongClick: (() -> Unit)?,
    private val selectPress: RemoteSelectPress,
    private val longPressJob: Ref.ObjectRef<MutableState<Job?>>,
    private val scope: CoroutineScope,
    private val latestLongClick: State<(() -> Unit)?>,
    private val latestClick: State<() -> Unit>,
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val nativeKey = keyEvent.nativeKeyEvent
        // With no long-click handler at construction, every event is returned unconsumed; the
        // callbacks actually run are still read from the State holders.
        if (onLongClick == null) return false

        return when (keyEvent.type) {
            KeyEventType.KeyDown -> {
                // A fresh down gives STARTED; later repeats of the same key give LONG_CLICK once,
                // then CONSUMED.
                when (selectPress.down(nativeKey.keyCode, nativeKey.repeatCount, nativeKey.isLongPress)) {
                    SelectPressResult.IGNORED -> false
                    SelectPressResult.CONSUMED -> true
                    SelectPressResult.STARTED -> {
                        longPressJob.element.value?.cancel()
                        // Fires the long click if the key is still held after the system long-press timeout.
                        longPressJob.element.value = scope.launch {
                            delay(ViewConfiguration.getLongPressTimeout().toLong())
                            val timeoutResult = selectPress.timeout(nativeKey.keyCode)
                            if (timeoutResult == SelectPressResult.LONG_CLICK) {
                                // Reads the latest callback so one changed during the delay
                                // is the one invoked.
                                latestLongClick.value?.invoke()
                            }
                        }
                        true
                    }
                    // down never returns CLICK; this branch is here only because the when over the
                    // enum must be exhaustive.
                    SelectPressResult.CLICK -> {
                        true
                    }
                    // The key repeated or carried the long-press flag before the timer ran, so the
                    // long click fires now; once longClicked is set, a later timeout would return
                    // IGNORED.
                    SelectPressResult.LONG_CLICK -> {
                        longPressJob.element.value?.cancel()
                        longPressJob.element.value = null
                        latestLongClick.value?.invoke()
                        true
                    }
                }
            }
            KeyEventType.KeyUp -> {
                when (selectPress.up(nativeKey.keyCode)) {
                    SelectPressResult.IGNORED -> false
                    // A release before any long click counts as a normal click.
                    SelectPressResult.CLICK -> {
                        longPressJob.element.value?.cancel()
                        longPressJob.element.value = null
                        latestClick.value.invoke()
                        true
                    }
                    // A release after a long click stops the timer without firing the click.
                    SelectPressResult.CONSUMED -> {
                        longPressJob.element.value?.cancel()
                        longPressJob.element.value = null
                        true
                    }
                    else -> false
                }
            }
            else -> false
        }
    }
}
