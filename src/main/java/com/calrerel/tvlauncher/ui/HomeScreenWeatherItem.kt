/*
 * Renders the home screen's header as one lazy list item: the top bar, then an optional compact
 * weather tile, then a 12 dp gap and the TV inputs row. Weather and its error are read from State
 * holders during composition, so a change to either recomposes the item. Until weather loads, the
 * top bar falls back to the profile's saved city.
 */
package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.calrerel.tvlauncher.data.WeatherNow
import com.calrerel.tvlauncher.model.HomeHeaderStyle
import com.calrerel.tvlauncher.model.LauncherProfile

internal class HomeScreenWeatherItem(
    private val profile: LauncherProfile,
    private val isPro: Boolean,
    private val navigate: (Screen) -> Unit,
    private val upgradeFocus: FocusRequester,
    private val weather: State<WeatherNow?>,
    private val weatherError: State<String?>,
) {
    @Composable
    fun LazyItemScope.invoke() {
        SquiffyTopBar(
            profile = profile,
            isPro = isPro,
            weatherTemp = weather.value?.temperature,
            weatherCity = weather.value?.city ?: profile.weatherCity,
            weatherCondition = weather.value?.condition,
            weatherError = weatherError.value,
            navigate = navigate,
            upgradeFocus = upgradeFocus,
        )
        // The compact tile shows only when the weather panel, large home buttons and the CLASSIC
        // header style are all set.
        if (profile.appearance.showWeatherPanel && profile.appearance.largeHomeButtons && profile.appearance.homeHeaderStyle == HomeHeaderStyle.CLASSIC) {
            Spacer(Modifier.height(10.dp))
            CompactHomeTile(
                title = when {
                    // The first matching case wins, so with no city chosen the tile reads ADD
                    // WEATHER even if weather or an error is present.
                    profile.weatherCity == null -> "ADD WEATHER"
                    weather.value != null -> "${weather.value!!.symbol}  ${weather.value!!.temperature}°C"
                    weatherError.value != null -> "WEATHER UNAVAILABLE"
                    else -> "CHECKING WEATHER"
                },
                summary = when {
                    // Without weather data, the summary shows the error message, or the city if
                    // there is no error.
                    profile.weatherCity == null -> "Choose your city"
                    weather.value != null -> weather.value!!.city
                    else -> weatherError.value ?: profile.weatherCity
                },
                modifier = Modifier.width(220.dp).height(74.dp),
                onClick = { navigate(Screen.WEATHER) },
            )
        }
        Spacer(Modifier.height(12.dp))
        TvInputsRow(visible = profile.appearance.showTvInputs)
    }
}
