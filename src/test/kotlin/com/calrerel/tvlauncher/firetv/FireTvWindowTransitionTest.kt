package com.calrerel.tvlauncher.firetv

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class FireTvWindowTransitionTest {
    @Test
    fun reportsTheLeftPackageOnlyOnAChangeAndForgetsItOnceHandled() {
        val transition = FireTvWindowTransition()
        // The first package is only remembered, and a repeat of it reports nothing.
        assertNull(transition.observe("com.netflix", 0))
        assertNull(transition.observe("com.netflix", 1))
        assertEquals("com.netflix", transition.observe("com.amazon.tv.launcher", 2))
        // After this, the change at step 4 reports only the newest package that was left.
        transition.markHandled()
        assertNull(transition.observe("com.amazon.tv.launcher", 3))
        assertEquals("com.amazon.tv.launcher", transition.observe("com.applaunchr.tvlauncher", 4))
    }
}
