/*
 * Renders a fixed, non-interactive set of instructions for handing the Home button back to the
 * TV's built-in launcher. It extends LazyItemScope, so it can only be called inside a lazy list
 * item. The heading takes its accent color from the current appearance local, and the body uses
 * fixed theme colors and type styles.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.calrerel.tvlauncher.ui.theme.LocalSquiffyAppearance
import com.calrerel.tvlauncher.ui.theme.SquiffyColors
import com.calrerel.tvlauncher.ui.theme.SquiffyType
import com.calrerel.tvlauncher.ui.theme.accentColor

@Composable
internal fun LazyItemScope.RestoreOriginalHomeSection() {
    // Each step is its own Text, so the 10dp spacing falls between steps. The step numbers are
    // typed into the strings, so reordering steps means editing both the text and the number.
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(
            "RESTORE YOUR ORIGINAL HOME",
            style = SquiffyType.settings,
            color = accentColor(LocalSquiffyAppearance.current)
        )
        Text(
            "1  From TVApplaunchЯ, open All Apps → Launcher Manager. If it " +
                "isn't listed, find Launcher Manager in TV Settings → Apps and " +
                "choose Open if offered.",
            style = SquiffyType.body,
            color = SquiffyColors.textSecondary
        )
        Text(
            "2  Choose Disable Custom Launcher in Launcher Manager. Approve any " +
                "debugging prompt, then press Home to check that your TV's original " +
                "Home screen opens.",
            style = SquiffyType.body,
            color = SquiffyColors.textSecondary
        )
        // The final step must stay last because it depends on original Home already working;
        // turning off debugging first would leave no route back through the helper app.
        Text(
            "3  Once original Home works, turn off ADB / Network debugging in " +
                "Developer options. Do not uninstall Launcher Manager before " +
                "restoring original Home.",
            style = SquiffyType.body,
            color = SquiffyColors.textSecondary
        )
    }
}
