package com.calrerel.tvlauncher.firetv

/**
 * Follows the package in front from window events, so a change to Amazon Home can be told apart
 * from Amazon Home opening another window of its own.
 */
internal class FireTvWindowTransition {
    /**
     * Null at start and after markHandled, so the next observed package is never reported as a
     * change.
     */
    private var current: String? = null

    /**
     * Notes [packageName] as in front at [now] and returns the package it replaced, or null when
     * the front package did not change or nothing is known from before it.
     */
    fun observe(packageName: String, now: Long): String? {
        val previous = current
        current = packageName
        // The same package seen again, such as another window of the front app, returns null.
        return previous?.takeIf { it != packageName }
    }

    /** After a redirect the old front package no longer counts as the one left. */
    fun markHandled() {
        current = null
    }
}
