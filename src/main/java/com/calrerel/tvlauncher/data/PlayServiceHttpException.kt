/*
 * An IOException that also carries an HTTP status code, so I/O error handlers can still read
 * statusCode.
 */
package com.calrerel.tvlauncher.data

import java.io.IOException

internal class PlayServiceHttpException(
    val statusCode: Int,
    message: String,
) : IOException(message)
