package com.calrerel.tvlauncher.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.calrerel.tvlauncher.stubs.StubServers
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class TvDeviceSyncRepositoryTest {
    @get:Rule val stubs = StubServers()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val licences = TvLicenseRepository(app)
    private val sync = TvDeviceSyncRepository(app, licences)

    @Test
    fun withoutALicenceSyncAndStudioAskToActivateProFirst() {
        // With no licence stored, both repositories refuse before any request is made.
        val error = assertThrows(IOException::class.java) { sync.fetchDeviceSync() }
        assertEquals("Activate Pro on this TV before syncing website settings.", error.message)
        // Studio installs use the same licence check and the same message as device sync.
        val studio = assertThrows(IOException::class.java) { TvApkInstallRepository(app, licences).fetchPendingInstalls() }
        assertEquals("Activate Pro on this TV before syncing website settings.", studio.message)
        // No requests at all: the refusal happens on the TV.
        assertEquals(emptyList<String>(), stubs.requests)
    }
}
