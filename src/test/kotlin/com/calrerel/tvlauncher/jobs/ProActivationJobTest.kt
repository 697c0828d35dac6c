/*
 * Covers Pro activation on a Free TV: the gates on the screen, a code that is not activated, and a
 * recheck with no token. The second test calls the view model and the status helpers directly. A
 * blank code sends no request. Refresh or action failures keep Pro access while changing the
 * message. Requests are checked against the list that stubs records.
 */
package com.calrerel.tvlauncher.jobs

import com.calrerel.tvlauncher.data.PurchaseCancelledException
import com.calrerel.tvlauncher.data.TvLicenseRepository
import com.calrerel.tvlauncher.data.TvLicenseStatus
import com.calrerel.tvlauncher.start.TvHost
import com.calrerel.tvlauncher.ui.LauncherViewModel
import com.calrerel.tvlauncher.ui.licenseStatusAfterRefreshFailure
import com.calrerel.tvlauncher.ui.licenseStatusAfterUserActionFailure
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ProActivationJobTest : LauncherJobTest() {
    @Test
    fun aFreeTvMeetsTheRecoveryEmailGateThenARefusedCodeAndARecheck() {
        start()
        select("Upgrade to Pro")
        reach("PRO · Activate Pro on this TV to email its activation details.")
        // Email and sign-out controls are absent while Pro is not active.
        assertTrue(texts().none { "Email address" in it || "Sign out" in it })
        select("Activation code")
        TvHost.type("ABCD-1234")
        select("Activate Pro")
        // The refusal shows higher up the list, so it is scrolled up to.
        reach("The code was not activated. Check it and try again.", up = true)
        select("CHECK PRO STATUS")
        waitFor("Free plan · no Pro code activated")
        assertFalse(TvLicenseRepository(app).localStatus().hasProAccess)
        // Without a token the recheck asks the licence server nothing.
        assertEquals(listOf("POST service.example /api/tv/licenses/activate"), stubs.requests.filter { "service.example" in it })
    }

    @Test
    fun aBlankCodeIsRefusedUnaskedAndFailedChecksKeepTheLastStatus() {
        // Built directly with the Application, outside any activity.
        val model = LauncherViewModel(app)
        model.activatePro("  ")
        // A blank code is refused at once, so message is set without any waiting.
        assertEquals("Enter an activation code.", model.message.value)
        TvHost.idle(300)
        // Even after idling, no activation request was sent.
        assertEquals(emptyList<String>(), stubs.requests.filter { "licenses/activate" in it })

        // A Pro status still validating, the starting point for both failure helpers.
        val pro = TvLicenseStatus(hasProAccess = true, message = "Pro is active on this TV.", isValidating = true)
        // A failed refresh keeps Pro access, appends the error text to a fixed prefix, and marks
        // the status unverified.
        val offline = licenseStatusAfterRefreshFailure(pro, IOException("offline"))
        assertEquals(true to "Pro status could not be checked: offline", offline.hasProAccess to offline.message)
        assertFalse(offline.verified)
        // A failed user action keeps access, stops validating, and shows the fallback text it was
        // given.
        val failed = licenseStatusAfterUserActionFailure(pro, IOException("down"), "Unable to reach the Pro service.")
        assertEquals(listOf(true, false), listOf(failed.hasProAccess, failed.isValidating))
        assertEquals("Unable to reach the Pro service.", failed.message)
        // A cancelled purchase keeps the earlier message instead of the fallback.
        assertEquals(pro.message, licenseStatusAfterUserActionFailure(pro, PurchaseCancelledException(), "Cancelled.").message)
    }
}
