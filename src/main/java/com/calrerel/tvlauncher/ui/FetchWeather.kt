/*
 * Wraps the current weather lookup so failures return as Result.
 */
package com.calrerel.tvlauncher.ui

suspend fun LauncherViewModel.fetchWeather(city: String) =
    runCatching { weatherRepository.current(city) }
