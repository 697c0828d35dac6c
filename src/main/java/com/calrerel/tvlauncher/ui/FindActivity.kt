package com.calrerel.tvlauncher.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/** The activity this context belongs to, unwrapping any wrappers; null when there is none. */
internal tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
