/*
 * Adds the weather widget and sets cities through its dialog, then checks the temperature or error
 * shown. It also counts the geocoding requests the stub server records, to tell when the weather
 * is fetched again.
 */
package com.calrerel.tvlauncher.jobs

import com.calrerel.tvlauncher.start.TvHost
import java.time.Clock
import java.time.Instant
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Test

class WeatherJobTest : LauncherJobTest() {
    /**
     * The tests below treat this count of recorded geocoding requests as the number of fetches.
     */
    private fun lookups() = stubs.requests.count { it.startsWith("GET geocoding-api.open-meteo.com") }

    /** Sets the city in an empty field: a new one, after the city was cleared. */
    private fun setCity(city: String) {
        select("SET CITY")
        TvHost.type(city)
        select("Save")
    }

    @Test
    fun aCityShowsItsTemperatureAndAnUnknownOneItsError() {
        // A fixed clock makes the stub's weather, and so the expected 21°C Foggy text, the same on
        // every run.
        stubs.weather.clock = Clock.fixed(Instant.parse("2025-07-15T14:00:00Z"), ZoneOffset.UTC)
        start()
        select("ADD WEATHER")
        setCity("Berlin")
        waitFor("☁  21°C · Foggy")
        TvHost.press("BACK")
        select("21°C  Foggy  Berlin")
        select("CLEAR CITY")
        setCity("Atlantis")
        waitFor("City not found. Try a nearby larger city.")
    }

    @Test
    fun weatherIsFetchedAgainOnlyWhenForcedOrAfterAFailure() {
        start()
        select("ADD WEATHER")
        setCity("Oslo")
        waitFor("°C")
        TvHost.press("BACK")
        select("Oslo")
        waitFor("°C")
        // Reopening the widget reused the earlier result, so there is still one lookup.
        assertEquals(1, lookups())
        select("REFRESH")
        waitFor("°C")
        assertEquals(2, lookups())
        select("CLEAR CITY")
        setCity("Atlantis")
        waitFor("City not found.")
        TvHost.press("BACK")
        waitFor("WEATHER UNAVAILABLE")
        val failed = lookups()
        select("WEATHER UNAVAILABLE")
        waitFor("City not found.")
        // After a failed lookup, selecting the widget fetches exactly once more.
        assertEquals(failed + 1, lookups())
    }
}
