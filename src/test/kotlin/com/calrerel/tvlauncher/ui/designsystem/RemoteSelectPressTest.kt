package com.calrerel.tvlauncher.ui.designsystem

import android.view.KeyEvent.ACTION_DOWN
import android.view.KeyEvent.ACTION_UP
import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.ViewConfiguration
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performKeyPress
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.unit.dp
import com.calrerel.tvlauncher.model.LabelStyle
import com.calrerel.tvlauncher.model.TileStyle
import com.calrerel.tvlauncher.ui.theme.SquiffyTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class RemoteSelectPressTest {
    @get:Rule val compose = createComposeRule()

    @Test
    fun shortPressClicksLongPressLongClicksOnceAndItsReleaseDoesNotClick() {
        var clicks = 0
        var longClicks = 0
        compose.setContent {
            SquiffyTheme {
                SquiffyAppTile("Films", null, 200.dp, TileStyle.SOFT, LabelStyle.ALWAYS_VISIBLE,
                    onClick = { clicks++ }, onLongClick = { longClicks++ })
            }
        }
        val tile = compose.onNodeWithContentDescription("Films").apply { requestFocus() }
        fun key(action: Int, repeat: Int = 0) =
            tile.performKeyPress(KeyEvent(android.view.KeyEvent(0, 0, action, KEYCODE_DPAD_CENTER, repeat)))

        key(ACTION_DOWN); key(ACTION_UP)
        compose.waitForIdle()
        assertEquals(1 to 0, clicks to longClicks)

        // Held past the timeout: one long click; the key repeats and the release that follow do nothing.
        key(ACTION_DOWN)
        compose.mainClock.advanceTimeBy(ViewConfiguration.getLongPressTimeout() + 100L)
        key(ACTION_DOWN, repeat = 1); key(ACTION_DOWN, repeat = 2); key(ACTION_UP)
        compose.waitForIdle()
        assertEquals(1 to 1, clicks to longClicks)

        // A repeat before the timer fires is the long click, and the stale timer adds none.
        key(ACTION_DOWN); key(ACTION_DOWN, repeat = 1)
        compose.mainClock.advanceTimeBy(ViewConfiguration.getLongPressTimeout() + 100L)
        key(ACTION_UP)
        compose.waitForIdle()
        assertEquals(1 to 2, clicks to longClicks)
    }
}
