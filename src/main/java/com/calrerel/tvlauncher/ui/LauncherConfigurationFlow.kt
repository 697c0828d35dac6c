package com.calrerel.tvlauncher.ui

import com.calrerel.tvlauncher.model.LauncherConfiguration

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Re-types each upstream value as a LauncherConfiguration on its way downstream.
class LauncherConfigurationFlow(private val upstream: Flow<Any?>) :
    Flow<LauncherConfiguration> {
    /**
     * Nothing is filtered or buffered; each upstream value is forwarded in order through the
     * casting collector.
     */
    override suspend fun collect(collector: FlowCollector<LauncherConfiguration>) {
        upstream.collect(LauncherConfigurationCollector<Any?>(collector))
    }
}
