/*
 * Failure that keeps its activation code, so callers can still read it after catching.
 */
package com.calrerel.tvlauncher.data

class PlayCodeActivationException(
    val activationCode: String,
    message: String,
) : IllegalStateException(message)
