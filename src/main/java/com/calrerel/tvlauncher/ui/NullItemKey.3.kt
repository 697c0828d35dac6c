package com.calrerel.tvlauncher.ui

// Default per-item lookup that yields null for every item.
private val NullItemKey: (Any?) -> Any? = { null }
