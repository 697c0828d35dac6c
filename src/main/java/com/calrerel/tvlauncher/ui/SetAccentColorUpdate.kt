/*
 * An Appearance transform that stores the colour as customAccent and sets accentStyle to CUSTOM.
 */
package com.calrerel.tvlauncher.ui

import com.calrerel.tvlauncher.model.AccentStyle
import com.calrerel.tvlauncher.model.Appearance

internal class SetAccentColorUpdate(private val color: Int) : (Appearance) -> Appearance {
    override fun invoke(current: Appearance): Appearance = current.copy(customAccent = color, accentStyle = AccentStyle.CUSTOM)
}
