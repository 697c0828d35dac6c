/*
 * Display values for current weather: city, whole Celsius degrees, label, symbol.
 */
package com.calrerel.tvlauncher.data

data class WeatherNow(
    val city: String,
    val temperature: Int,
    val condition: String,
    val symbol: String,
)
