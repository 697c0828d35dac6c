/*
 * Looks up current weather for a city name with two HTTP requests to the Open-Meteo services. A
 * geocoding search supplies the first match's coordinates, and a forecast request for those
 * coordinates returns the temperature and weather code, which is mapped to a label and symbol.
 */
package com.calrerel.tvlauncher.data

import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class WeatherRepository {
    fun current(city: String): WeatherNow {
        val location = get("https://geocoding-api.open-meteo.com/v1/search?name=${URLEncoder.encode(city.trim(), "UTF-8")}&count=1&language=en&format=json")
            .optJSONArray("results")?.optJSONObject(0)
            ?: throw IllegalArgumentException("City not found. Try a nearby larger city.")
        val forecast = get(
            "https://api.open-meteo.com/v1/forecast?latitude=${location.getDouble("latitude")}" +
                "&longitude=${location.getDouble("longitude")}&current=temperature_2m,weather_code&temperature_unit=celsius",
        ).getJSONObject("current")
        val code = forecast.getInt("weather_code")
        // Codes are grouped by range: 63 gives Rain, while 50 or any unlisted code falls to the
        // generic label.
        val (condition, symbol) = when (code) {
            0 -> "Clear sky" to "☀"
            1, 2 -> "Partly cloudy" to "⛅"
            3 -> "Cloudy" to "☁"
            45, 48 -> "Foggy" to "☁"
            in 51..67, in 80..82 -> "Rain" to "☂"
            in 71..77, in 85..86 -> "Snow" to "❄"
            in 95..99 -> "Thunderstorms" to "☂"
            else -> "Current weather" to "◌"
        }
        // toInt truncates toward zero, so -3.7 becomes -3 and 21.9 becomes 21.
        return WeatherNow(location.getString("name"), forecast.getDouble("temperature_2m").toInt(), condition, symbol)
    }

    private fun get(url: String): JSONObject {
        val connection = URL(url).openConnection() as HttpURLConnection
        return try {
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            connection.requestMethod = "GET"
            // Any status other than 200 becomes an IOException, and the finally block disconnects
            // on success and failure alike.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("Weather service unavailable (${connection.responseCode})")
            }
            connection.inputStream.bufferedReader().use { JSONObject(it.readText()) }
        } finally {
            connection.disconnect()
        }
    }
}
