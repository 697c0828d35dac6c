// Stands in for Open-Meteo, read by WeatherRepository: geocoding-api.open-meteo.com/v1/search looks the
// name up in stubs/cities.csv (exact names first, then names that start with it; no "results" key when
// nothing matches), and api.open-meteo.com/v1/forecast computes the current temperature and WMO weather
// code from the coordinates and the time (latitude, season, hour of day), in Open-Meteo's JSON shape.
package com.calrerel.tvlauncher.stubs

import java.io.File
import java.time.Clock
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.roundToInt
import kotlin.math.sign
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Answers both Open-Meteo endpoints offline, from the CSV read once at construction and a formula
 * over coordinates and the settable clock, so calls within the same quarter hour give identical
 * replies.
 */
class WeatherStub(cities: File = File(System.getProperty("stubs.dir", "stubs"), "cities.csv")) {
    /** The forecast's "now"; tests may fix it. */
    var clock: Clock = Clock.systemUTC()
    private val table = cities.readLines().drop(1).filter { it.isNotBlank() }.map { it.split(',') }

    fun geocode(request: StubRequest): StubReply {
        if (request.path != "/v1/search") return failure(404, "Not found.")
        val name = request.query["name"]?.trim()?.lowercase() ?: return reason("Parameter 'name' is missing")
        val count = request.query["count"]?.toIntOrNull()?.takeIf { it in 1..100 }
            ?: if ("count" in request.query) return reason("Parameter 'count' must be 1 to 100") else 10
        val found = if (name.length < 2) emptyList() else table.filter { it[0].lowercase().startsWith(name) }
            .sortedBy { it[0].lowercase() != name }.take(count)
        return json(200, buildJsonObject {
            if (found.isNotEmpty()) put("results", buildJsonArray {
                found.forEach { row ->
                    add(buildJsonObject {
                        // The id is the row's position in the CSV, unlike Open-Meteo's own ids,
                        // and results omit fields Open-Meteo adds, such as country_code and
                        // timezone.
                        put("id", table.indexOf(row) + 1)
                        put("name", row[0])
                        put("latitude", row[2].toDouble())
                        put("longitude", row[3].toDouble())
                        put("country", row[1])
                    })
                }
            })
            put("generationtime_ms", 0.1)
        })
    }

    fun forecast(request: StubRequest): StubReply {
        if (request.path != "/v1/forecast") return failure(404, "Not found.")
        val latitude = request.query["latitude"]?.toDoubleOrNull()?.takeIf { it in -90.0..90.0 }
            ?: return reason("Latitude must be in range of -90 to 90°")
        val longitude = request.query["longitude"]?.toDoubleOrNull()?.takeIf { it in -180.0..180.0 }
            ?: return reason("Longitude must be in range of -180 to 180°")
        val fahrenheit = when (request.query["temperature_unit"] ?: "celsius") {
            "celsius" -> false
            "fahrenheit" -> true
            else -> return reason("Invalid temperature_unit")
        }
        val variables = request.query["current"]?.split(',').orEmpty()
        // Only these two variables are accepted; any other one Open-Meteo serves, such as
        // relative_humidity_2m, gets a 400 here.
        variables.firstOrNull { it !in setOf("temperature_2m", "weather_code") }
            ?.let { return reason("Cannot initialize WeatherVariable from invalid String value $it") }
        // Open-Meteo's "current" values are for the quarter hour that has begun.
        val time = clock.instant().truncatedTo(ChronoUnit.MINUTES).atOffset(ZoneOffset.UTC)
            .let { it.withMinute(it.minute / 15 * 15) }
        val hour = time.hour + time.minute / 60.0
        val season = cos(2 * PI * (time.dayOfYear - 196) / 365.25) * latitude.sign
        val daily = cos(2 * PI * (hour + longitude / 15 - 15) / 24)
        val celsius = 28 - 0.4 * abs(latitude) + 0.2 * abs(latitude) * season + 4 * daily
        val codes = listOf(0, 1, 2, 3, 45, 61, 63, 80, 95)
        var code = codes[Math.floorMod(
            floor(latitude * 10).toLong() * 73_856_093 xor floor(longitude * 10).toLong() * 19_349_663 xor
                time.toEpochSecond() / 10_800 * 83_492_791,
            codes.size.toLong(),
        ).toInt()]
        if (celsius <= 0 && code in 61..80) code = if (code == 80) 85 else 71
        val temperature = ((if (fahrenheit) celsius * 9 / 5 + 32 else celsius) * 10).roundToInt() / 10.0
        fun JsonObject.only() = JsonObject(filterKeys { it in variables || it == "time" || it == "interval" })
        return json(200, buildJsonObject {
            put("latitude", latitude)
            put("longitude", longitude)
            put("generationtime_ms", 0.1)
            put("utc_offset_seconds", 0)
            put("timezone", "GMT")
            put("timezone_abbreviation", "GMT")
            // Elevation is always 0.0 here, whereas Open-Meteo reports the terrain elevation at
            // the coordinates.
            put("elevation", 0.0)
            if (variables.isNotEmpty()) {
                put("current_units", buildJsonObject {
                    put("time", "iso8601")
                    put("interval", "seconds")
                    put("temperature_2m", if (fahrenheit) "°F" else "°C")
                    put("weather_code", "wmo code")
                }.only())
                put("current", buildJsonObject {
                    put("time", time.toLocalDateTime().toString())
                    put("interval", 900)
                    put("temperature_2m", temperature)
                    put("weather_code", code)
                }.only())
            }
        })
    }

    private fun reason(text: String) = json(400, buildJsonObject {
        put("error", true)
        put("reason", text)
    })
}
