/*
 * Lists the selectable accent styles; kotlinx.serialization stores each by constant name.
 */
package com.calrerel.tvlauncher.model

import kotlinx.serialization.Serializable

@Serializable
enum class AccentStyle {
    BRAND_RED,
    WALLPAPER_ADAPTIVE,
    MINIMAL_WHITE,
    CUSTOM,
    OCEAN_BLUE,

}
