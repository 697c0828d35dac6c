package com.calrerel.tvlauncher.ui

/** Default content type: none for every item. */
private val nullContentType: (Any?) -> Any? = { null }
