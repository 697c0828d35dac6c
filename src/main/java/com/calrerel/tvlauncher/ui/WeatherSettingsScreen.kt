package com.calrerel.tvlauncher.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.calrerel.tvlauncher.R
import com.calrerel.tvlauncher.model.LauncherProfile
import com.calrerel.tvlauncher.ui.designsystem.SquiffyActionTile
import com.calrerel.tvlauncher.ui.theme.SquiffyColors
import com.calrerel.tvlauncher.ui.theme.SquiffyType

@Composable
fun WeatherSettingsScreen(profile: LauncherProfile, viewModel: LauncherViewModel) {
    val weather = viewModel.weather.collectAsState().value
    val error = viewModel.weatherError.collectAsState().value
    val editing = remember { mutableStateOf(false) }
    val draft = remember { mutableStateOf("") }
    val city = profile.weatherCity
    // Not forced: a city loaded in the last 30 minutes is not fetched again.
    LaunchedEffect(city) { if (city != null) viewModel.refreshWeather(city) }
    Column(Modifier.fillMaxSize().padding(SettingsScreenPadding), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        SettingsScreenHeading(stringResource(R.string.nav_weather), city ?: "No city chosen")
        Text(
            when {
                city == null -> "Choose a city to show its weather on Home."
                weather != null -> "${weather.symbol}  ${weather.temperature}°C · ${weather.condition}"
                error != null -> error
                else -> "Loading the weather…"
            },
            color = if (error != null && weather == null) SquiffyColors.error else SquiffyColors.textPrimary,
            style = SquiffyType.settings,
        )
        SquiffyActionTile(
            if (city == null) "SET CITY" else "CHANGE CITY",
            city ?: "Choose your city",
            {
                draft.value = city.orEmpty()
                editing.value = true
            },
            Modifier.fillMaxWidth(),
        )
        if (city != null) {
            SquiffyActionTile("REFRESH", "Load the current weather again", { viewModel.refreshWeather(city, force = true) }, Modifier.fillMaxWidth())
            SquiffyActionTile("CLEAR CITY", "Stop showing the weather", viewModel::clearWeatherCity, Modifier.fillMaxWidth())
        }
    }
    if (editing.value) {
        TextEntryDialog("WEATHER CITY", draft, { editing.value = false }) {
            viewModel.setWeatherCity(draft.value)
            editing.value = false
        }
    }
}
