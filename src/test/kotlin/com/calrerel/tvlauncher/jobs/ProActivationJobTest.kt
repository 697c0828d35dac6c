package com.calrerel.tvlauncher.jobs

import com.calrerel.tvlauncher.data.TvLicenseRepository
import com.calrerel.tvlauncher.start.TvHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class ProActivationJobTest : LauncherJobTest() {
    @Test
    fun recoveryEmailSignOutThenARefusedCodeAndARecheck() {
        start(pro = true)
        select("Settings")
        reach("Device sync")
        select("Device sync")
        waitFor("PRO IS ACTIVE ON THIS TV")
        reach("Email address")
        select("Email address")
        TvHost.type("me@example.com")
        println("T1 " + texts())
        select("SEND")
        waitFor("A recovery email to m•••@example.com is queued.")
        select("Done")
        println("T2 " + texts())
        reach("Sign out")
        select("Sign out")
        waitFor("Signed out on this TV.")
        println("T3 " + texts())
        assertFalse(TvLicenseRepository(app).localStatus().hasProAccess)
        select("Activation code")
        TvHost.type("ABCD-1234")
        select("Activate Pro")
        reach("The code was not activated. Check it and try again.", up = true)
        println("T4 " + texts())
        select("CHECK PRO STATUS")
        waitFor("Free plan · no Pro code activated")
        println("T5 " + texts())
        println("REQ " + stubs.requests)
    }
}
