/*
 * Casts each value it receives to LauncherConfiguration and passes it to the downstream collector;
 * a value of any other type makes the cast throw.
 */
package com.calrerel.tvlauncher.ui

import com.calrerel.tvlauncher.model.LauncherConfiguration

import kotlinx.coroutines.flow.FlowCollector

class LauncherConfigurationCollector<T>(
    private val downstream: FlowCollector<LauncherConfiguration>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        downstream.emit(value as LauncherConfiguration)
    }
}
