/*
 * Hosts the launcher's Compose UI and feeds it the state and actions of one launcher view model
 * and three update/install view models. Launch and new intents are turned into two request
 * counters held as Compose state, which are passed into LauncherApp. Every resume hands the
 * activity to the three install managers, reconciles Fire TV home state and refreshes the app
 * list. Every pause unbinds the activity from those managers before the superclass pause runs.
 */
package com.calrerel.tvlauncher

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.calrerel.tvlauncher.data.AppLanguageRepository
import com.calrerel.tvlauncher.firetv.FireTvHomeControl
import com.calrerel.tvlauncher.home.AndroidTvHomeControl
import com.calrerel.tvlauncher.ui.LauncherApp
import com.calrerel.tvlauncher.ui.LauncherViewModel
import com.calrerel.tvlauncher.ui.theme.SquiffyTheme
import com.calrerel.tvlauncher.update.LauncherManagerInstaller
import com.calrerel.tvlauncher.update.TvApkInstallManager
import com.calrerel.tvlauncher.update.TvUpdateManager

class LauncherActivity : ComponentActivity() {
    private val viewModel by viewModels<LauncherViewModel>()
    private val updateManager by viewModels<TvUpdateManager>()
    private val apkInstallManager by viewModels<TvApkInstallManager>()
    private val launcherManagerInstaller by viewModels<LauncherManagerInstaller>()
    /**
     * Counters rather than booleans: each increment yields a new value, so a repeated request of
     * the same kind still changes the state read inside setContent.
     */
    private var fireSetupRequest by mutableIntStateOf(0)
    private var homeRequest by mutableIntStateOf(0)

    override fun attachBaseContext(newBase: Context) {
        // The language wrapper is applied to the base context itself, so every resource lookup
        // made through this activity goes through the wrapped context.
        super.attachBaseContext(AppLanguageRepository(newBase).wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AndroidTvHomeControl.setRedirectEnabled(this, enabled = false)
        AndroidTvHomeControl.setBootEnabled(this, enabled = false)
        // The managers receive the activity on each ON_RESUME event, not just the first, which
        // pairs with the unbind calls in onPause.
        lifecycle.addObserver(
            LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_RESUME) {
                    updateManager.onResume(this)
                    apkInstallManager.onResume(this)
                    launcherManagerInstaller.onResume(this)
                }
            },
        )
        // Comparing with true treats a null intent or an absent extra as no request; a cold launch
        // never increments homeRequest.
        if (intent?.getBooleanExtra(FireTvHomeControl.OPEN_SETUP, false) == true) {
            fireSetupRequest += 1
        }
        enableEdgeToEdge()
        setContent {
            SquiffyTheme {
                LauncherApp(
                    viewModel = viewModel,
                    fireSetupRequest = fireSetupRequest,
                    homeRequest = homeRequest,
                    updateState = updateManager.state,
                    onInstallUpdate = updateManager::install,
                    onLaterUpdate = updateManager::later,
                    apkInstallState = apkInstallManager.state,
                    onLoadPendingApk = apkInstallManager::loadPending,
                    onDownloadApk = apkInstallManager::download,
                    onOpenApkInstaller = apkInstallManager::openInstaller,
                    onClosePendingApk = apkInstallManager::dismiss,
                    launcherManagerState = launcherManagerInstaller.state,
                    onInstallLauncherManager = launcherManagerInstaller::install,
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later reads of intent return this newest one.
        setIntent(intent)
        // Any new intent without the setup flag counts as a home request.
        if (intent.getBooleanExtra(FireTvHomeControl.OPEN_SETUP, false)) {
            fireSetupRequest += 1
        } else {
            homeRequest += 1
        }
    }

    override fun onResume() {
        super.onResume()
        FireTvHomeControl.reconcileServiceAfterUpdate(this)
        FireTvHomeControl.clearPause(this)
        viewModel.refreshApps()
    }

    override fun onPause() {
        // Unbinding happens before super.onPause, so the managers drop the activity before the
        // pause completes.
        updateManager.unbindActivity(this)
        apkInstallManager.unbindActivity(this)
        launcherManagerInstaller.unbindActivity(this)
        super.onPause()
    }
}
