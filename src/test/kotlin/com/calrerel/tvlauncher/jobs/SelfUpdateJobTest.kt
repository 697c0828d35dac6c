package com.calrerel.tvlauncher.jobs

import android.content.Intent
import android.provider.Settings
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SelfUpdateJobTest : LauncherJobTest() {
    private fun publish() = File(stubs.updates.folder, "tvlauncher-1.3.24-63.apk").writeBytes(ByteArray(40_000) { it.toByte() })

    private fun assertInstallerStarted() = with(started()!!) {
        assertEquals(listOf(Intent.ACTION_VIEW, "application/vnd.android.package-archive", "com.applaunchr.tvlauncher.updatefiles"), listOf(action, type, data!!.authority))
    }

    @Test
    fun newerVersionIsOfferedInstalledAndPutOffUntilLater() {
        publish()
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        start()
        waitFor("Update available: 1.3.24")
        assertTrue("40 KB download" in texts())
        select("INSTALL UPDATE")
        repeat(30) { if (stubs.requests.none { "63.apk" in it }) com.calrerel.tvlauncher.start.TvHost.idle(100) }
        com.calrerel.tvlauncher.start.TvHost.idle(500)
        assertInstallerStarted()
        select("LATER")
        assertTrue(texts().none { "Update available" in it })
        // Back on screen later, the launcher does not ask again before its next check is due.
        controller.pause().resume()
        com.calrerel.tvlauncher.start.TvHost.idle(500)
        assertTrue(texts().none { "Update available" in it })
    }
}
