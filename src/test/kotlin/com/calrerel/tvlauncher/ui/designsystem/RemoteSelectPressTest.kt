/*
 * Renders one SquiffyAppTile that counts clicks and long clicks, then feeds it D-pad centre key
 * events. A short press must click, and a hold past the long-press timeout must long-click once.
 * Neither the key repeats nor the release that follow a long click may add a click. Each key step
 * drains the main looper, so each assert sees the handled state.
 */
package com.calrerel.tvlauncher.ui.designsystem

import android.os.Looper
import android.view.KeyEvent
import android.view.KeyEvent.ACTION_DOWN
import android.view.KeyEvent.ACTION_UP
import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.ViewConfiguration
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import com.calrerel.tvlauncher.model.LabelStyle
import com.calrerel.tvlauncher.model.TileStyle
import com.calrerel.tvlauncher.ui.theme.SquiffyTheme
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class RemoteSelectPressTest {
    @Test
    fun shortPressClicksLongPressLongClicksOnceAndItsReleaseDoesNotClick() {
        var clicks = 0
        var longClicks = 0
        // Focus is requested on the tile so that the dispatched keys reach it.
        val focus = FocusRequester()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            SquiffyTheme {
                SquiffyAppTile("Films", null, 200.dp, TileStyle.SOFT, LabelStyle.ALWAYS_VISIBLE,
                    onClick = { clicks++ }, onLongClick = { longClicks++ }, modifier = Modifier.focusRequester(focus))
            }
        }
        // Runs the first composition so the tile exists before focus is requested.
        shadowOf(Looper.getMainLooper()).idle()
        focus.requestFocus()
        fun key(action: Int, repeat: Int = 0) {
            // Down and event times are 0; only the action and the repeat count vary.
            activity.dispatchKeyEvent(KeyEvent(0, 0, action, KEYCODE_DPAD_CENTER, repeat))
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The timer's delay runs on the real clock, then resumes on the main looper.
        fun holdPastTimeout() {
            Thread.sleep(ViewConfiguration.getLongPressTimeout() + 500L)
            shadowOf(Looper.getMainLooper()).idle()
        }

        // A down then an up with no wait is a short press.
        key(ACTION_DOWN); key(ACTION_UP)
        assertEquals(1 to 0, clicks to longClicks)

        // Held past the timeout: one long click; the key repeats and the release that follow do nothing.
        key(ACTION_DOWN); holdPastTimeout()
        assertEquals(1 to 1, clicks to longClicks)
        key(ACTION_DOWN, repeat = 1); key(ACTION_DOWN, repeat = 2); key(ACTION_UP)
        assertEquals(1 to 1, clicks to longClicks)

        // A repeat before the timer fires is the long click, and the stale timer adds none.
        key(ACTION_DOWN); key(ACTION_DOWN, repeat = 1); holdPastTimeout(); key(ACTION_UP)
        // The release after that repeat adds no click either, leaving one click and two long
        // clicks.
        assertEquals(1 to 2, clicks to longClicks)
    }
}
