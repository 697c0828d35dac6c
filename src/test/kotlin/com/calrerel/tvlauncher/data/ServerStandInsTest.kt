package com.calrerel.tvlauncher.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.calrerel.tvlauncher.stubs.StubServers
import java.time.Clock
import java.time.Instant
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ServerStandInsTest {
    @get:Rule val stubs = StubServers()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val licences = TvLicenseRepository(app)

    @Test
    fun anyActivationCodeIsRefusedAndTheTvStaysFree() {
        val status = licences.activate("PRO-1234-ABCD")

        assertFalse(status.hasProAccess)
        assertEquals("The code was not activated. Check it and try again.", status.message)
        // The stub records every request, so activation really went out as one POST and was
        // refused by the server, not by a local check.
        assertEquals(listOf("POST service.example /api/tv/licenses/activate"), stubs.requests)
        // A refused code stores nothing: the local status still has no Pro access afterwards.
        assertFalse(licences.localStatus().hasProAccess)
    }

    @Test
    fun weatherForAKnownCityAndNotForAnUnknownOne() {
        stubs.weather.clock = Clock.fixed(Instant.parse("2025-01-15T12:00:00Z"), ZoneOffset.UTC)

        // The city is matched after trimming and regardless of case.
        assertEquals(WeatherNow("Oslo", -4, "Foggy", "☁"), WeatherRepository().current(" oslo "))
        val error = assertThrows(IllegalArgumentException::class.java) { WeatherRepository().current("Atlantis") }
        assertEquals("City not found. Try a nearby larger city.", error.message)
    }
}
