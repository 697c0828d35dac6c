/*
 * Gives a property-reference object whose get reads packageName directly; a receiver that is not
 * an InstalledApp throws ClassCastException.
 */
package com.calrerel.tvlauncher.ui

import com.calrerel.tvlauncher.model.InstalledApp

import kotlin.jvm.internal.PropertyReference1Impl

// Property reference to InstalledApp.packageName.
private object PackageNameProperty : PropertyReference1Impl(
    InstalledApp::class.java,
    "packageName",
    "getPackageName()Ljava/lang/String;",
    0
) {
        override fun get(receiver: Any?): Any? = (receiver as InstalledApp).packageName
    }
