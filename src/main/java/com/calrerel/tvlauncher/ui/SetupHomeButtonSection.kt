/*
 * Renders fixed setup instructions for making the Home button open this launcher through a
 * separate helper app: a heading, a caveat, and four numbered steps. It extends LazyItemScope, so
 * it is placed inside a lazy list item. It holds no state or callbacks. The heading and the code
 * summary take the accent color from the current appearance; all other text uses the secondary
 * color.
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
internal fun LazyItemScope.SetupHomeButtonSection() {
    // The 12dp spacing applies between all eight Text items, including the summary and note lines
    // that sit between step 1 and step 2.
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(
            "SET UP THE HOME BUTTON",
            style = SquiffyType.settings,
            color = accentColor(LocalSquiffyAppearance.current)
        )
        Text(
            "Launcher Manager is a separate app for Android TV and Google " +
                "TV, not Fire TV. Keep a way to open it from Apps so you can " +
                "restore your original Home screen.",
            style = SquiffyType.body,
            color = SquiffyColors.textSecondary
        )
        // The two codes appear here and again on the next line, so change both together or the
        // step and its highlighted summary will disagree.
        Text(
            "1  INSTALL LAUNCHER MANAGER · On your Android TV or Google TV, open " +
                "Downloader and enter code 1178907, or open Squiffix and enter code " +
                "449713. Approve Android's installation prompts.",
            style = SquiffyType.body,
            color = SquiffyColors.textSecondary
        )
        // This line is styled like the heading so the codes stand out from the body text. The runs
        // of spaces are literal and set the visual gap between the two entries.
        Text(
            "DOWNLOADER  1178907     SQUIFFIX  449713",
            style = SquiffyType.settings,
            color = accentColor(LocalSquiffyAppearance.current)
        )
        Text(
            "Or choose Download & install below. Installing alone does not " +
                "change your Home app.",
            style = SquiffyType.body,
            color = SquiffyColors.textSecondary
        )
        // The wording lists alternate menu names because the settings path differs between TVs, so
        // users can match whichever label their device shows.
        Text(
            "2  TURN ON DEBUGGING · Open TV Settings → System or Device " +
                "Preferences → About → Build (sometimes Android TV OS build). " +
                "Press OK seven times. Go back to Developer options and turn on " +
                "ADB debugging or Network debugging (sometimes Wireless debugging).",
            style = SquiffyType.body,
            color = SquiffyColors.textSecondary
        )
        Text(
            "3  OPEN LAUNCHER MANAGER · Find it in your TV's Apps list and approve " +
                "any debugging prompt. Some TVs need pairing from a phone or computer; " +
                "stop if it cannot connect.",
            style = SquiffyType.body,
            color = SquiffyColors.textSecondary
        )
        // This is the only step that changes which app Home opens; the steps in the restore
        // section undo it.
        Text(
            "4  SELECT TVAPPLAUNCHЯ · Choose Enable Custom Launcher, select " +
                "TVApplaunchЯ if asked, then press Home on your remote to test it.",
            style = SquiffyType.body,
            color = SquiffyColors.textSecondary
        )
    }
}
