/*
 * Backs the launcher UI by exposing the stored configuration, installed apps, weather, Pro
 * license, Play billing, recovery email and website-sync state as StateFlows, and by turning UI
 * actions into writes to LauncherDataStore through mutate and changeActive. Each store write and
 * each deletion of unreferenced asset files in this class takes assetReconciliationMutex, so a
 * cleanup never works from a configuration another writer is changing. Pro coroutines record
 * proUiGeneration before their I/O and drop their result if signOutOfPro raised it meanwhile.
 * Free-tier limits are enforced here: three editable user rows, one usable profile and restricted
 * appearance changes.
 */
package com.calrerel.tvlauncher.ui

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.Settings
import android.util.Log
import androidx.core.net.toUri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.calrerel.tvlauncher.data.InstalledAppsRepository
import com.calrerel.tvlauncher.data.LauncherDataStore
import com.calrerel.tvlauncher.data.PlayPurchaseRepository
import com.calrerel.tvlauncher.data.PlayPurchaseUiState
import com.calrerel.tvlauncher.data.PortableBackupPreview
import com.calrerel.tvlauncher.data.PortableBackupRepository
import com.calrerel.tvlauncher.data.PurchaseCancelledException
import com.calrerel.tvlauncher.data.TvDeviceSyncRepository
import com.calrerel.tvlauncher.data.TvLicenseRepository
import com.calrerel.tvlauncher.data.TvLicenseStatus
import com.calrerel.tvlauncher.data.WeatherNow
import com.calrerel.tvlauncher.data.WeatherRepository
import com.calrerel.tvlauncher.data.normalizeRecoveryEmail
import com.calrerel.tvlauncher.firetv.FireTvHomeControl
import com.calrerel.tvlauncher.home.AndroidTvHomeControl
import com.calrerel.tvlauncher.model.AccentStyle
import com.calrerel.tvlauncher.model.AppRow
import com.calrerel.tvlauncher.model.Appearance
import com.calrerel.tvlauncher.model.InstalledApp
import com.calrerel.tvlauncher.model.LauncherConfiguration
import com.calrerel.tvlauncher.model.LauncherProfile
import com.calrerel.tvlauncher.model.MAX_PROFILES
import com.calrerel.tvlauncher.model.RowDensity
import com.calrerel.tvlauncher.model.SystemRowKind
import com.calrerel.tvlauncher.model.TileSize
import com.calrerel.tvlauncher.model.TileStyle
import com.calrerel.tvlauncher.model.TvDeviceSync
import com.calrerel.tvlauncher.model.UtilityActions
import com.calrerel.tvlauncher.model.WallpaperSlideshow
import com.calrerel.tvlauncher.model.forTier
import com.calrerel.tvlauncher.model.mayUseWallpaper
import com.calrerel.tvlauncher.model.mergeRemoteLayout
import com.calrerel.tvlauncher.model.move
import com.calrerel.tvlauncher.model.recordLaunch
import com.calrerel.tvlauncher.model.restrictFreeMutation
import com.calrerel.tvlauncher.model.withCurrentPlacementStyles
import com.calrerel.tvlauncher.model.withRemoteAppearance
import java.io.IOException
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Yields null until the store has emitted a configuration and the stored license has been read, so
 * startupState never pairs a configuration with the default TvLicenseStatus() that _licenseStatus
 * starts with. Example: configuration present but localLicenseLoaded false gives null; both
 * present gives a state carrying licenseStatus as passed.
 */
internal fun readyLauncherState(
    configuration: LauncherConfiguration?,
    licenseStatus: TvLicenseStatus,
    localLicenseLoaded: Boolean
): LauncherStartupState? =
    if (configuration == null || !localLicenseLoaded) null
    else LauncherStartupState(configuration, licenseStatus)

/**
 * Keeps every field of the previous status except verified, which becomes false, and the message,
 * which names the error. Both callers pass a status captured while no check was running, so the
 * result is not marked validating. Example: an error with a null message yields "Pro status could
 * not be checked: unknown error".
 */
fun licenseStatusAfterRefreshFailure(
    previous: TvLicenseStatus,
    error: Throwable
): TvLicenseStatus =
    previous.copy(
        verified = false,
        message =
            "Pro status could not be checked: ${error.message ?: "unknown error"}"
    )

/**
 * A failed user action leaves the last known status in place, so it never demotes a working
 * license; only the message changes, and a cancelled purchase keeps the old message.
 */
fun licenseStatusAfterUserActionFailure(
    current: TvLicenseStatus,
    thrown: Throwable,
    actionMessage: String
): TvLicenseStatus =
    current.copy(
        isValidating = false,
        message = if (thrown is PurchaseCancelledException) current.message else actionMessage
    )

/**
 * Home resets to just the favourites and recent system rows; Int.MAX_VALUE puts the preview
 * channels row after every other row.
 */
fun resetHomeLayout(profile: LauncherProfile): LauncherProfile =
    profile.copy(
        favouritePackages = emptyList(),
        categories =
            listOf(
                AppRow(
                    id = "favourites",
                    title = "FAVOURITES",
                    systemKind = SystemRowKind.FAVOURITES
                ),
                AppRow(id = "recent", title = "RECENT", systemKind = SystemRowKind.RECENT)
            ),
        utilityActions = UtilityActions(),
        previewChannelsPosition = Int.MAX_VALUE,
        tileOverrides = emptyList()
    )

/**
 * Every coroutine here runs in viewModelScope, so pending work is cancelled when the view model is
 * cleared; the repositories below are created per instance from the application context.
 */
class LauncherViewModel(application: Application) : AndroidViewModel(application) {
    internal val store = LauncherDataStore(application)
    internal val installedApps = InstalledAppsRepository(application)
    internal val licenseRepository = TvLicenseRepository(application)
    internal val playPurchaseRepository = PlayPurchaseRepository(application)
    // Built on the same license repository instance that the license code in this class uses.
    internal val deviceSyncRepository = TvDeviceSyncRepository(application, licenseRepository)
    // Held around each store.update in this class, the startup asset cleanup, backup snapshots and
    // portable restores, so the set of referenced assets computed for a deletion cannot be changed
    // by another writer before the files are deleted.
    private val assetReconciliationMutex = Mutex()
    // True only while signOutOfPro's coroutine runs; refreshLicenseStatus, activatePro,
    // requestRecoveryEmail, loadPlayOffering and the Play billing path return early while it is
    // set.
    private var signingOutPro = false
    // Set by commitPortableRestore for its whole run; loadSyncLayout and applyPendingDeviceSync
    // refuse to start while it is true.
    private var portableRestoreBusy = false

    // The map widens the type to nullable so stateIn can start from null; null means the store has
    // not emitted yet, and methods that read configuration.value treat it as still loading and
    // return early. Sharing stops five seconds after the last collector leaves.
    val configuration: StateFlow<LauncherConfiguration?> = store.configuration
        .map<LauncherConfiguration, LauncherConfiguration?> { it }
        .stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000),
            initialValue = null
        )

    // Empty until the first refreshApps discovery finishes; loadSyncLayout and
    // applyPendingDeviceSync read it to decide which packages count as installed, so a sync
    // reviewed before discovery reports every package as missing.
    private val _apps =
        MutableStateFlow<List<InstalledApp>>(emptyList())
    val apps: StateFlow<List<InstalledApp>> = _apps.asStateFlow()
    internal val _recentlyInstalledPackages =
        MutableStateFlow<List<String>>(emptyList())
    val recentlyInstalledPackages: StateFlow<List<String>> = _recentlyInstalledPackages.asStateFlow()

    internal val weatherRepository = WeatherRepository()
    // Null while a fetch for the current city is in flight, after clearWeatherCity, and after a
    // failed fetch; refreshWeather clears it before each request.
    private val _weather =
        MutableStateFlow<WeatherNow?>(null)
    val weather: StateFlow<WeatherNow?> = _weather.asStateFlow()
    // Holds the failure text for the current city: an IllegalArgumentException's own message, or a
    // fixed offline notice for any other error.
    private val _weatherError =
        MutableStateFlow<String?>(null)
    val weatherError: StateFlow<String?> = _weatherError.asStateFlow()
    // One transient line of text; showMessage sets it and clears it about 2.4 seconds later unless
    // a newer message replaced it.
    private val _message =
        MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    // City of the latest weather request. Responses for any other city are dropped, and a repeat
    // request for this city is throttled.
    private var weatherCityLoaded: String? = null
    // Epoch milliseconds when the latest request started; a failure resets it to zero so the next
    // refreshWeather for the same city is not throttled.
    private var weatherLoadedAt = 0L

    // Starts as a default TvLicenseStatus() and is replaced once init reads the stored status.
    internal val _licenseStatus =
        MutableStateFlow(TvLicenseStatus())
    val licenseStatus: StateFlow<TvLicenseStatus> = _licenseStatus.asStateFlow()
    // Turns true once init has published the stored status, or an error status, and after each
    // sign-out finishes; nothing in this class sets it back to false.
    private val _localLicenseLoaded = MutableStateFlow(false)

    // Emits readyLauncherState for the latest configuration, license status and loaded flag; like
    // configuration it stays shared for five seconds after the last collector leaves.
    internal val startupState: StateFlow<LauncherStartupState?> =
        combine(
            configuration,
            licenseStatus,
            _localLicenseLoaded,
            ::readyLauncherState
        ).stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000),
            null
        )

    // Raised only by signOutOfPro. Pro coroutines read it before their I/O and publish only if it
    // is unchanged afterwards, so an activation started at generation 0 that returns after a
    // sign-out moved it to 1 is discarded instead of restoring Pro.
    internal var proUiGeneration = 0L
    // billingConfigured is read once from the repository when the view model is built;
    // loadPlayOffering and signOutOfPro rebuild the state from the same check.
    internal val _playPurchaseState =
        MutableStateFlow(
            PlayPurchaseUiState(
                billingConfigured = playPurchaseRepository.isConfigured
            )
        )
    val playPurchaseState: StateFlow<PlayPurchaseUiState> = _playPurchaseState.asStateFlow()
    // Replaced wholesale on each request step, so a new request drops any earlier receipt or
    // error.
    internal val _recoveryEmailState =
        MutableStateFlow(RecoveryEmailUiState())
    val recoveryEmailState: StateFlow<RecoveryEmailUiState> = _recoveryEmailState.asStateFlow()
    // Each website-sync action here checks its isLoading flag and returns early while another one
    // is running.
    private val _deviceSyncState =
        MutableStateFlow(TvDeviceSyncUiState())
    val deviceSyncState: StateFlow<TvDeviceSyncUiState> = _deviceSyncState.asStateFlow()

    // Starts five independent jobs: app discovery, the recently-installed pipeline, the
    // stored-license read followed by a network check, a one-off asset cleanup, and the periodic
    // revalidation loop. They run concurrently; only the loop waits on another job, the
    // stored-license read.
    init {
        refreshApps()
        viewModelScope.launch {
            // Emits the current time at once and then every 60 seconds, so the combination below
            // is recomputed at least once a minute even when apps and configuration stay the same.
            val clock = flow {
                while (true) {
                    emit(System.currentTimeMillis())
                    delay(60_000)
                }
            }
            // combine emits only after each source has emitted once, and configuration's first
            // value may be null. collectLatest cancels an unfinished publish when a newer
            // combination arrives.
            combine(
                _apps,
                configuration,
                clock
            ) { localApps, config, now ->
                combineWithHiddenPackages(localApps, config, now)
            }.collectLatest { publishRecentlyInstalled(it) }
        }
        viewModelScope.launch {
            // Captured before the stored-license read so that a sign-out during the read discards
            // its result.
            val generation = proUiGeneration
            // A read failure is kept as a Result and becomes an error status below instead of
            // ending the coroutine.
            val localStatus = withContext(Dispatchers.IO) {
                runCatching {
                    licenseRepository.localStatus()
                }
            }
            // If a sign-out happened, its own coroutine publishes the status and sets the loaded
            // flag, so this one just stops.
            if (generation != proUiGeneration) return@launch
            _licenseStatus.value = localStatus.getOrElse {
                TvLicenseStatus(
                    message = "Pro status could not be read securely: " +
                        (it.message ?: "unknown error")
                )
            }
            // Set only after _licenseStatus holds the stored status, so startupState's combine
            // never sees loaded true together with the default status.
            _localLicenseLoaded.value = true
            // The saved Play activation code is read separately; a failure only sets an error on
            // the purchase state and leaves the license status alone.
            withContext(Dispatchers.IO) { runCatching { licenseRepository.storedPlayActivationCode() } }
                .onSuccess { code ->
                    if (generation == proUiGeneration) {
                        _playPurchaseState.value = _playPurchaseState.value
                            .copy(activationCode = code)
                    }
                }
                .onFailure { error ->
                    if (generation == proUiGeneration) {
                        _playPurchaseState.value = _playPurchaseState.value
                            .copy(
                                error = "Saved Play activation code could not be read securely: " +
                                    (error.message ?: "unknown error")
                            )
                    }
                }
            // Starts the network validation once local state is published; it does nothing if a
            // check or sign-out is already running.
            refreshLicenseStatus()
        }
        // Deletes asset files not referenced by the first stored configuration. Holding the mutex
        // keeps any store write from adding a new reference between reading the configuration and
        // deleting.
        viewModelScope.launch {
            assetReconciliationMutex.withLock {
                withContext(Dispatchers.IO) {
                    deviceSyncRepository.deleteUnreferencedAssets(
                        referencedManagedAssetUris(store.configuration.first())
                    )
                }
            }
        }
        viewModelScope.launch {
            // Suspends until the stored license has been published, so the first delay is based on
            // the stored status rather than the default.
            _localLicenseLoaded.first { it }
            while (true) {
                val status = _licenseStatus.value
                // While any check is running, polls every five seconds instead of scheduling from
                // a status that is about to change.
                if (status.isValidating) {
                    delay(5_000)
                    continue
                }
                // A validated Pro status is rechecked before its 30-day window lapses,
                // and at least daily; any other status is rechecked every six hours.
                val monthMillis = 30L * 24 * 60 * 60 * 1000
                // Examples: validated 29.5 days ago leaves 12 hours, so the loop sleeps 12 hours;
                // validated 10 days ago leaves 20 days, capped to 24 hours; validated 31 days ago
                // gives a negative remainder, clamped to zero, so the check runs at once.
                val delayMillis = if (status.hasProAccess && status.lastValidatedAtEpochMs != null) {
                    val remaining =
                        status.lastValidatedAtEpochMs + monthMillis - System.currentTimeMillis()
                    remaining.coerceAtLeast(0).coerceAtMost(24 * 60 * 60 * 1000L)
                } else {
                    6L * 60 * 60 * 1000
                }
                delay(delayMillis)
                // Re-read after sleeping because a user-started check may have begun meanwhile; in
                // that case this round is skipped and the loop schedules again.
                val beforeRefresh = _licenseStatus.value
                if (!beforeRefresh.isValidating) {
                    val generation = proUiGeneration
                    // Marking the status as validating before the I/O makes refreshLicenseStatus
                    // and the next loop round back off until this check ends.
                    _licenseStatus.value = beforeRefresh.copy(
                        isValidating = true,
                        message = "Checking Pro status…"
                    )
                    val refreshed = withContext(Dispatchers.IO) {
                        runCatching { licenseRepository.validate() }
                    }
                    // Published only if no sign-out happened during the check; a failure keeps the
                    // pre-check fields with verified cleared.
                    if (generation == proUiGeneration) {
                        _licenseStatus.value = refreshed.getOrElse {
                            licenseStatusAfterRefreshFailure(beforeRefresh, it)
                        }
                    }
                }
            }
        }
    }

    // Returns at once while a check or sign-out is running. The status captured before setting
    // isValidating is the base for a failure result, so a failed check ends with isValidating
    // false and the earlier fields kept.
    fun refreshLicenseStatus() {
        if (_licenseStatus.value.isValidating || signingOutPro) return
        val generation = proUiGeneration
        val current = _licenseStatus.value
        _licenseStatus.value = current.copy(
            isValidating = true,
            message = "Checking Pro status…"
        )
        viewModelScope.launch {
            val refreshed = withContext(Dispatchers.IO) {
                runCatching { licenseRepository.validate() }
            }
            if (generation == proUiGeneration) {
                _licenseStatus.value = refreshed.getOrElse {
                    licenseStatusAfterRefreshFailure(current, it)
                }
            }
        }
    }

    // Activates Pro with a typed code. A blank code only shows a message, and a sign-out in
    // progress makes the call do nothing.
    fun activatePro(code: String) {
        if (signingOutPro) return
        if (code.isBlank()) {
            showMessage("Enter an activation code.")
            return
        }
        // Pre-activation status, kept so a failure restores it rather than the temporary
        // validating status set next.
        val current = _licenseStatus.value
        val generation = proUiGeneration
        _licenseStatus.value = _licenseStatus.value.copy(
            isValidating = true,
            message = "Activating Pro…"
        )
        viewModelScope.launch {
            try {
                val status = withContext(Dispatchers.IO) {
                    licenseRepository.activate(code)
                }
                if (generation == proUiGeneration) _licenseStatus.value = status
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (error: Throwable) {
                // The user sees the error's message or a fixed fallback; a
                // PurchaseCancelledException keeps the old message instead.
                if (generation == proUiGeneration) {
                    _licenseStatus.value = licenseStatusAfterUserActionFailure(
                        current = current,
                        thrown = error,
                        actionMessage = error.message
                            ?: "Unable to activate Pro on this TV."
                    )
                }
            }
        }
    }

    fun requestRecoveryEmail(value: String) {
        // Ignored while a sign-out is in progress or another request is running.
        if (signingOutPro || _recoveryEmailState.value.isLoading) return
        // A receipt whose deliveryStatus is "sent" or "pending" blocks further requests until
        // clearRecoveryEmailResult resets the state; with no receipt the check is false and the
        // request proceeds.
        if (_recoveryEmailState.value.receipt?.deliveryStatus in setOf("sent", "pending")) {
            return
        }
        // An address that normalizeRecoveryEmail rejects becomes an error state carrying the
        // thrown message, and no network call is made.
        val normalized = runCatching {
            normalizeRecoveryEmail(value)
        }.getOrElse { error ->
            _recoveryEmailState.value = RecoveryEmailUiState(error = error.message)
            return
        }
        val generation = proUiGeneration
        _recoveryEmailState.value = RecoveryEmailUiState(isLoading = true)
        viewModelScope.launch {
            try {
                val receipt = withContext(Dispatchers.IO) {
                    deviceSyncRepository.requestRecoveryEmail(normalized)
                }
                // The result is dropped if a sign-out happened; signOutOfPro has already reset
                // this state.
                if (generation == proUiGeneration) {
                    _recoveryEmailState.value = RecoveryEmailUiState(receipt = receipt)
                }
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (error: Throwable) {
                if (generation == proUiGeneration) {
                    _recoveryEmailState.value = RecoveryEmailUiState(
                        error = error.message ?: "Unable to request a recovery email."
                    )
                }
            }
        }
    }

    // Does nothing while a request is in flight; otherwise the cleared state would let
    // requestRecoveryEmail's isLoading check pass and start a duplicate request.
    fun clearRecoveryEmailResult() {
        if (!_recoveryEmailState.value.isLoading) {
            _recoveryEmailState.value = RecoveryEmailUiState()
        }
    }

    // Loads the one-month Play price. With billing unconfigured it replaces the state with an
    // error and sends no request; the isLoading check comes only after that branch.
    fun loadPlayOffering() {
        if (signingOutPro) return
        val generation = proUiGeneration
        if (!playPurchaseRepository.isConfigured) {
            _playPurchaseState.value = PlayPurchaseUiState(
                billingConfigured = false,
                error = "Google Play billing is not configured. Set " +
                    "TV_REVENUECAT_PUBLIC_KEY for the dedicated TVApplaunchЯ Play app."
            )
            return
        }
        if (_playPurchaseState.value.isLoading) return
        _playPurchaseState.value = _playPurchaseState.value.copy(isLoading = true, error = null)
        viewModelScope.launch {
            val offering = withContext(Dispatchers.IO) {
                runCatching { playPurchaseRepository.loadOffering() }
            }
            // After a sign-out the current state, already reset by signOutOfPro, is kept as it is.
            // On success only the price and flags change; on failure a new state is built, so
            // fields not passed here, such as the activation code, take their constructor
            // defaults.
            _playPurchaseState.value = if (generation != proUiGeneration) _playPurchaseState.value else offering.fold(
                onSuccess = { loaded ->
                    _playPurchaseState.value.copy(
                        isLoading = false,
                        billingConfigured = true,
                        price = loaded.price,
                        error = null
                    )
                },
                onFailure = { error ->
                    PlayPurchaseUiState(
                        isLoading = false,
                        billingConfigured = true,
                        error = error.message
                            ?: "Unable to load the one-month Play price."
                    )
                }
            )
        }
    }

    fun purchasePlayPro(activity: Activity) {
        runPlayBilling(activity, restore = false)
    }

    fun restorePlayPro(activity: Activity) {
        runPlayBilling(activity, restore = true)
    }

    // Purchase and restore share this path and the isLoading flag that loadPlayOffering uses, so
    // only one Play action runs at a time.
    private fun runPlayBilling(activity: Activity, restore: Boolean) {
        if (_playPurchaseState.value.isLoading || signingOutPro) return
        val generation = proUiGeneration
        _playPurchaseState.value = _playPurchaseState.value.copy(isLoading = true, error = null)
        viewModelScope.launch {
            try {
                val billing = withContext(Dispatchers.IO) {
                    if (restore) {
                        playPurchaseRepository.restore(activity)
                    } else {
                        playPurchaseRepository.purchase(activity)
                    }
                }
                if (generation == proUiGeneration) {
                    // A completed purchase or restore supplies both the license status and the
                    // activation code to show.
                    _licenseStatus.value = billing.licenseStatus
                    _playPurchaseState.value = _playPurchaseState.value
                        .copy(isLoading = false, activationCode = billing.activationCode)
                }
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (error: Throwable) {
                if (generation == proUiGeneration) {
                    // The license keeps its last known state, and a cancelled purchase keeps the
                    // old license message, while the purchase state shows the error text either
                    // way.
                    _licenseStatus.value = licenseStatusAfterUserActionFailure(
                        current = _licenseStatus.value,
                        thrown = error,
                        actionMessage = error.message
                            ?: "Unable to complete the Google Play action."
                    )
                    _playPurchaseState.value = _playPurchaseState.value.copy(
                        isLoading = false,
                        error = error.message ?: "Unable to complete the Google Play action."
                    )
                }
            }
        }
    }

    // Signs out of Pro on this TV. Raising proUiGeneration first makes every Pro coroutine already
    // running discard its result, and signingOutPro blocks new ones until the sign-out ends.
    fun signOutOfPro() {
        if (signingOutPro) return
        signingOutPro = true
        proUiGeneration++
        _recoveryEmailState.value = RecoveryEmailUiState()
        _licenseStatus.value = _licenseStatus.value.copy(
            isValidating = true,
            message = "Signing out of Pro…"
        )
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // Removes the local credentials on the IO dispatcher; both outcomes are handled
                // below.
                runCatching { licenseRepository.signOutLocally() }
            }.fold(
                onSuccess = { status ->
                    _licenseStatus.value = status
                    _playPurchaseState.value = PlayPurchaseUiState(
                        billingConfigured = playPurchaseRepository.isConfigured
                    )
                    val sessionCleanup = runCatching {
                        // Runs only after local credentials were removed; its failure changes the
                        // message but not the signed-out status.
                        playPurchaseRepository.clearSdkSessionAfterSignOut()
                    }
                    showMessage(
                        if (sessionCleanup.isSuccess) {
                            "Signed out on this TV. Your local setup is saved. " +
                                "Remove this TV's slot in Studio if needed."
                        } else {
                            "Local Pro credentials were removed, but Google Play " +
                                "session cleanup failed. Restart this TV app before " +
                                "restoring a purchase. Remove this TV's slot in Studio " +
                                "if needed."
                        }
                    )
                },
                onFailure = { error ->
                    _licenseStatus.value = withContext(Dispatchers.IO) {
                        // After a failed sign-out the status shown is re-read from local storage.
                        licenseRepository.localStatus()
                    }
                    showMessage(
                        "Sign-out failed: " +
                            (error.message ?: "secure storage could not be updated")
                    )
                }
            )
            // Set here as well because a sign-out during startup makes init stop before setting
            // it, which would leave startupState null.
            _localLicenseLoaded.value = true
            // Pro actions stop ignoring calls from this point.
            signingOutPro = false
        }
    }

    // Pro-gated; fetches the current device sync for review through loadSyncLayout.
    fun loadWebsiteLayoutForReview() {
        if (!licenseStatus.value.hasProAccess) {
            showMessage("Activate Pro on this TV before syncing website settings.")
            return
        }
        loadSyncLayout("website layout") { deviceSyncRepository.fetchDeviceSync() }
    }

    // Pro-gated review of a website backup: the backup supplies the layout configuration, while
    // assets come from a fresh device-sync fetch. Both requests run inside loadSyncLayout's fetch
    // on the IO dispatcher.
    fun loadWebsiteBackupForReview(activationCode: String) {
        if (!licenseStatus.value.hasProAccess) {
            showMessage("Activate Pro on this TV before restoring a website backup.")
            return
        }
        loadSyncLayout("website backup") {
            TvDeviceSync(
                deviceSyncRepository.fetchWebsiteBackup(activationCode).config,
                deviceSyncRepository.fetchDeviceSync().assets
            )
        }
    }

    // Sends the active profile to the website. The profile is read from configuration.value before
    // the coroutine starts, so edits made during the upload are not included, and any pending
    // review is cleared when it ends.
    fun backupActiveProfileToWebsite() {
        if (!licenseStatus.value.hasProAccess) {
            showMessage("Activate Pro on this TV before backing up the active profile.")
            return
        }
        if (_deviceSyncState.value.isLoading) return
        // Null while the configuration has not been loaded or collected yet.
        val profile = configuration.value?.activeProfile()
        if (profile == null) {
            showMessage("Launcher settings are still loading. Try again.")
            return
        }
        _deviceSyncState.value = _deviceSyncState.value.copy(
            isLoading = true,
            message = "Saving the active profile to the website backup…"
        )
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                runCatching {
                    deviceSyncRepository.replaceRemoteDeviceProfile(profile)
                }
            }
            _deviceSyncState.value = _deviceSyncState.value.copy(
                isLoading = false,
                message = result.fold(
                    onSuccess = {
                        "This TV's layout was sent to Studio. Other TVs and the shared website backup were not changed."
                    },
                    onFailure = { error ->
                        error.message ?: "Unable to send this TV's layout to Studio."
                    }
                ),
                pendingLayout = null,
                pendingSource = null
            )
        }
    }

    // Last six characters of this TV's device ID, or null when reading it throws or yields a blank
    // value. Example: an ID ending in 12ab34 gives "12ab34"; an ID shorter than six characters is
    // returned whole.
    fun studioDeviceIdSuffix(): String? = runCatching {
        licenseRepository.deviceId().takeLast(6)
    }.getOrNull()
        ?.takeIf { it.isNotBlank() }

    // Uploads this TV's launchable apps to Studio. Pro-gated and one sync action at a time; any
    // pending review is dropped at the start and again at the end.
    fun sendInstalledAppsToStudio() {
        if (!licenseStatus.value.hasProAccess) {
            showMessage("Activate Pro on this TV before sending its app list to Studio.")
            return
        }
        if (_deviceSyncState.value.isLoading) return
        _deviceSyncState.value = _deviceSyncState.value.copy(
            isLoading = true,
            message = "Finding this TV's launchable apps for the Studio app list…",
            pendingLayout = null,
            pendingSource = null
        )
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                runCatching { deviceSyncRepository.uploadInstalledAppsToStudio() }
            }
            // The success message reports how many apps were sent and the last six characters of
            // the device ID from the response.
            _deviceSyncState.value = _deviceSyncState.value.copy(
                isLoading = false,
                message = result.fold(
                    onSuccess = { response ->
                        "Sent ${response.installedApps.size} apps to Studio for TV ID ending " +
                            "${response.deviceId.takeLast(6)}. Refresh the app list in Studio " +
                            "to see them. This app-list-only update did not change this TV's " +
                            "layout or any backup."
                    },
                    onFailure = { error ->
                        error.message
                            ?: "Unable to send this TV's app list to Studio. No partial list was sent."
                    }
                ),
                pendingLayout = null,
                pendingSource = null
            )
        }
    }

    /**
     * Fetches a remote layout for review without applying it. missingPlacedPackages lists
     * favourites and row apps that are not installed here, without duplicates.
     */
    private fun loadSyncLayout(
        source: String,
        fetch: () -> TvDeviceSync
    ) {
        // A local backup restore in progress blocks fetching; the state is replaced with a wait
        // message.
        if (portableRestoreBusy) {
            _deviceSyncState.value = TvDeviceSyncUiState(
                message = "Wait for the local backup restore to finish."
            )
            return
        }
        if (_deviceSyncState.value.isLoading) return
        // Replaces the whole state, so an earlier review and its missing-package lists are
        // dropped.
        _deviceSyncState.value = TvDeviceSyncUiState(
            isLoading = true,
            message = "Contacting the website for the $source…"
        )
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                runCatching {
                    // fetch runs on the IO dispatcher inside runCatching, so network failures
                    // become the error message below.
                    val remote = fetch()
                    val installedPackages = _apps.value.map { it.packageName }.toSet()
                    // Packages placed as favourites or in rows but absent locally, with duplicates
                    // removed. Example: favourites [a, b], one row [b, c], installed {a} gives [b,
                    // c].
                    remote to (remote.layout.favourites + remote.layout.rows.flatMap { it.appIds })
                        .filterNot { it in installedPackages }
                        .distinct()
                }
            }
            // Success leaves a pending layout for applyPendingDeviceSync; nothing is written to
            // the store yet.
            _deviceSyncState.value = result.fold(
                onSuccess = { (remote, missingAssigned) ->
                    TvDeviceSyncUiState(
                        message = "The $source is ready. Review and confirm before applying it to this profile.",
                        pendingLayout = remote,
                        pendingSource = source,
                        missingPlacedPackages = missingAssigned
                    )
                },
                onFailure = { error ->
                    TvDeviceSyncUiState(
                        message = error.message ?: "Unable to read the $source."
                    )
                }
            )
        }
    }

    // Drops the pending review but keeps isLoading and the missing-package lists.
    fun cancelPendingDeviceSync() {
        _deviceSyncState.value = _deviceSyncState.value.copy(
            message = "No website changes were applied.",
            pendingLayout = null,
            pendingSource = null
        )
    }

    // Applies the reviewed layout to the active profile. Checks run in order: no restore in
    // progress, a pending layout exists, Pro access, no other sync running.
    fun applyPendingDeviceSync() {
        if (portableRestoreBusy) {
            _deviceSyncState.value = TvDeviceSyncUiState(
                message = "Wait for the local backup restore to finish."
            )
            return
        }
        val pending = _deviceSyncState.value.pendingLayout ?: return
        if (!licenseStatus.value.hasProAccess) {
            _deviceSyncState.value = TvDeviceSyncUiState(
                message = "Pro validation is required to apply website settings."
            )
            return
        }
        if (_deviceSyncState.value.isLoading) return
        // pendingLayout is cleared before downloading, so a repeated confirm returns early at the
        // pending check instead of applying the same layout twice.
        _deviceSyncState.value = _deviceSyncState.value.copy(
            isLoading = true,
            message = "Downloading selected website assets…",
            pendingLayout = null
        )
        viewModelScope.launch {
            // Downloads the layout's assets and snapshots the installed packages; if either
            // throws, nothing is stored.
            val staged =
                withContext(Dispatchers.IO) {
                    runCatching {
                        deviceSyncRepository.materialiseAssets(pending) to
                            _apps.value.map { it.packageName }.toSet()
                    }
                }
            val (assets, installedPackages) = staged.getOrElse { error ->
                _deviceSyncState.value = TvDeviceSyncUiState(
                    message = error.message
                        ?: "Unable to download website assets. Local settings were not changed."
                )
                return@launch
            }
            // saved becomes true only inside the store transform once a new configuration is
            // built; remainingAssets is read only when saved is true.
            var saved = false
            lateinit var remainingAssets: Set<String>
            val saveResult = runCatching {
                // The mutex is held across the save and the deletion, so no other writer can add
                // an asset reference between computing remainingAssets and deleting files.
                assetReconciliationMutex.withLock {
                    store.update { config ->
                        if (!licenseStatus.value.hasProAccess) return@update config
                        // The merge result's configuration, built with the installed-package
                        // snapshot, is the base that the asset URIs below are written into.
                        val merged = config.mergeRemoteLayout(pending.layout, installedPackages).configuration
                        // A downloaded video wallpaper takes precedence over a still one; either
                        // becomes a file URI string.
                        val wallpaperUri = (assets.videoWallpaperFile ?: assets.wallpaperFile)
                            ?.let { Uri.fromFile(it) }
                            ?.toString()
                        // A font is used only when its MIME type is font/ttf or font/otf; any
                        // other type leaves fontUri null.
                        val fontUri = assets.fontFile
                            ?.takeIf { assets.fontMimeType == "font/ttf" || assets.fontMimeType == "font/otf" }
                            ?.let { Uri.fromFile(it) }
                            ?.toString()
                        // Only the active profile receives the downloaded assets; other profiles
                        // pass through unchanged.
                        val activeId = merged.activeProfileId
                        merged.copy(
                            profiles = merged.profiles.map { profile ->
                                if (profile.id == activeId) {
                                    // An override gets a new iconLocalUri only when its
                                    // iconAssetId was downloaded; others keep their existing
                                    // value.
                                    val overrides = profile.tileOverrides.map { override ->
                                        val iconUri = override.iconAssetId
                                            ?.let { assets.iconFilesByAssetId[it] }
                                            ?.let { Uri.fromFile(it) }
                                            ?.toString()
                                        if (iconUri != null) override.copy(iconLocalUri = iconUri) else override
                                    }
                                    profile.copy(
                                        appearance = profile.appearance.withRemoteAppearance(
                                            pending.layout,
                                            wallpaperUri,
                                            fontUri,
                                            assets.slideshowFilesByAssetId.mapValues {
                                                // Slideshow files are passed on as file URI strings
                                                // keyed by asset ID.
                                                Uri.fromFile(it.value).toString()
                                            }
                                        ),
                                        tileOverrides = overrides
                                    )
                                } else {
                                    profile
                                }
                            }
                        ).sanitized().also {
                            saved = true
                            // References are computed from the exact configuration being saved, so
                            // the deletion keeps every file it still uses.
                            remainingAssets = referencedManagedAssetUris(it)
                        }
                    }
                    // Deletion only follows a save.
                    if (saved) {
                        withContext(Dispatchers.IO) {
                            deviceSyncRepository.deleteUnreferencedAssets(remainingAssets)
                        }
                    }
                }
            }
            when {
                // Any exception from the store write or the deletion ends here with a storage
                // message.
                saveResult.isFailure -> {
                    _deviceSyncState.value = TvDeviceSyncUiState(
                        message = "Unable to save website settings locally: " +
                            (saveResult.exceptionOrNull()?.message ?: "storage error") +
                            ". No local changes were applied."
                    )
                }
                // The transform saw no Pro access, so the configuration was returned unchanged.
                !saved -> {
                    _deviceSyncState.value = TvDeviceSyncUiState(
                        message = "Pro access expired before the sync could be saved. No layout changes were applied."
                    )
                }
                else -> {
                    // Suggested packages that are not installed here, deduplicated and reported
                    // separately from placed ones.
                    val missingSuggested = pending.layout.appSuggestions
                        .filterNot { it in installedPackages }
                        .distinct()
                    val missingAssigned = (pending.layout.favourites + pending.layout.rows.flatMap { it.appIds })
                        .filterNot { it in installedPackages }
                        .distinct()
                    // Asset warnings are joined with single spaces and appended when not blank.
                    // Example: two assigned apps missing and no suggestions adds " 2 assigned
                    // app(s) were not found on this TV and were skipped." to the summary.
                    val warnings = assets.warnings.joinToString(" ")
                    val summary = buildString {
                        append(
                            "Website settings applied to the active profile. Unmatched local apps, rows, " +
                                "other profiles and unselected Pro settings were kept."
                        )
                        if (missingAssigned.isNotEmpty()) {
                            append(" ${missingAssigned.size} assigned app(s) were not found on this TV and were skipped.")
                        }
                        if (missingSuggested.isNotEmpty()) {
                            append(" ${missingSuggested.size} suggested app(s) are not installed.")
                        }
                        if (warnings.isNotBlank()) {
                            append(" $warnings")
                        }
                    }
                    _deviceSyncState.value = TvDeviceSyncUiState(
                        message = summary,
                        missingSuggestedPackages = missingSuggested,
                        missingPlacedPackages = missingAssigned
                    )
                }
            }
        }
    }

    fun openSuggestedPackageMarket(packageName: String) {
        if (!packageName.matches(Regex("[A-Za-z0-9_.]+"))) {
            showMessage("The website supplied an invalid app package name.")
            return
        }
        val marketIntent = Intent(
            Intent.ACTION_VIEW,
            "market://details".toUri()
                .buildUpon()
                .appendQueryParameter("id", packageName)
                .build()
        )
        // Checks that some activity handles the intent; the start is still guarded, and both
        // failure paths show the same message.
        val hasMarket = getApplication<Application>().packageManager.resolveActivity(
            marketIntent,
            0
        ) != null
        if (hasMarket) {
            try {
                getApplication<Application>().startActivity(
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            } catch (_: ActivityNotFoundException) {
                showMessage("No supported TV app store is available to install $packageName.")
            }
        } else {
            showMessage("No supported TV app store is available to install $packageName.")
        }
    }

    // Opens a fixed web page through launchWebsite.
    fun openLauncherManagerSource() {
        launchWebsite("https://xdaforums.com/t/app-firetv-noroot-launcher-manager-change-launcher-without-root.4176349/")
    }

    fun openLauncherManagerWebsite() {
        launchWebsite("https://homescreen-portal.example/install#launcher-manager")
    }

    // Opens a URL in a browser if one resolves; otherwise, or if the start throws
    // ActivityNotFoundException, the message includes the URL so it can be opened on another
    // device.
    private fun launchWebsite(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, url.toUri())
        val hasBrowser = getApplication<Application>().packageManager.resolveActivity(intent, 0) != null
        if (!hasBrowser) {
            showMessage("No TV browser is available. Open $url on a phone or computer.")
            return
        }
        try {
            getApplication<Application>().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (_: ActivityNotFoundException) {
            showMessage("No TV browser is available. Open $url on a phone or computer.")
        }
    }

    // Discovers launchable apps on the IO dispatcher and publishes them.
    fun refreshApps() {
        viewModelScope.launch {
            val discovered = withContext(Dispatchers.IO) { installedApps.discover() }
            _apps.value = discovered
            val launchablePackages = discovered.map { it.packageName }.toSet()
            // Suggested packages that are now installed are removed from the sync state, so its
            // list shrinks after an install; the state is left untouched when the list is already
            // empty.
            val currentSync = _deviceSyncState.value
            if (currentSync.missingSuggestedPackages.isNotEmpty()) {
                _deviceSyncState.value = currentSync.copy(
                    missingSuggestedPackages = currentSync.missingSuggestedPackages.filterNot(
                        launchablePackages::contains
                    )
                )
            }
        }
    }

    /** Coming back into view refreshes the active profile's weather, within its 30-minute limit. */
    fun onLauncherVisibilityChanged(visible: Boolean) {
        if (visible) configuration.value?.activeProfile()?.weatherCity?.let { refreshWeather(it) }
    }

    // Trims the city and keeps at most 80 characters; a blank result is ignored. The refresh is
    // forced so the 30-minute limit does not skip it.
    fun setWeatherCity(city: String) {
        val cleaned = city.trim().take(80)
        if (cleaned.isBlank()) return
        changeActive { it.copy(weatherCity = cleaned) }
        refreshWeather(cleaned, force = true)
    }

    // Resetting weatherCityLoaded makes any response still in flight drop its result, because both
    // result paths compare against it.
    fun clearWeatherCity() {
        changeActive { it.copy(weatherCity = null) }
        weatherCityLoaded = null
        _weather.value = null
        _weatherError.value = null
    }

    // Skips the fetch when it is not forced, the city matches the last request, and under 30
    // minutes have passed. Example: a repeat for the same city 20 minutes later is skipped, while
    // one 31 minutes later fetches.
    fun refreshWeather(city: String, force: Boolean = false) {
        if (!force && city == weatherCityLoaded &&
            System.currentTimeMillis() - weatherLoadedAt < 30L * 60 * 1000
        ) return
        // City and time are recorded before the fetch, so repeats during the request are also
        // throttled, and the old report is cleared.
        weatherCityLoaded = city
        weatherLoadedAt = System.currentTimeMillis()
        _weather.value = null
        _weatherError.value = null
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                runCatching { weatherRepository.current(city) }
            }
                .onSuccess { report ->
                    if (weatherCityLoaded == city) _weather.value = report
                }
                .onFailure {
                    // A failure for a city that is no longer current is ignored.
                    if (weatherCityLoaded != city) return@onFailure
                    _weatherError.value =
                        if (it is IllegalArgumentException) it.message else "Weather unavailable while offline"
                    weatherLoadedAt = 0
                }
        }
    }

    // Records the launch in the active profile, then starts the app. mutateActive only queues the
    // write, so the record may land after the start.
    fun launchApp(packageName: String) {
        viewModelScope.launch {
            mutateActive { profile ->
                profile.recordLaunch(packageName)
            }
            runCatching {
                // A package without a launch intent is turned into ActivityNotFoundException so
                // all failures share one path.
                val intent = installedApps.launchIntent(packageName)
                    ?: throw ActivityNotFoundException("No launcher activity resolved")
                getApplication<Application>().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }.onFailure {
                Log.i("AppLaunchRLaunch", "Unable to launch installed app.", it)
                showMessage("Unable to open this app.")
                // On failure the installed-app list is discovered again.
                refreshApps()
            }
        }
    }

    // Starts a preview program's deep link, parsed as an intent: URI, for the given package. Any
    // rejected or failing link falls back to launchApp.
    fun launchPreviewProgram(packageName: String, deepLinkUri: String?) {
        viewModelScope.launch {
            val app = getApplication<Application>()
            try {
                // A null, blank or over-8192-character link fails here with "Missing preview
                // link"; a link that parseUri cannot read throws and is caught below.
                val target = requireNotNull(
                    deepLinkUri?.takeIf { it.isNotBlank() && it.length <= 8_192 }?.let {
                        Intent.parseUri(it, Intent.URI_INTENT_SCHEME)
                    }
                ) { "Missing preview link" }
                // The intent may name only packageName, through its package or its component, and
                // may carry no selector.
                require(target.`package` == null || target.`package` == packageName)
                    { "Preview link targets a different app" }
                require(target.component?.packageName == null ||
                    target.component?.packageName == packageName
                ) { "Preview link targets a different app" }
                require(target.selector == null) { "Preview link targets a different app" }
                // It must have a data URI or an explicit component, and a data URI with scheme
                // file, content, javascript or data is refused. A null data URI passes the scheme
                // check.
                require(target.data != null || target.component != null)
                { "Preview link has no destination" }
                require(target.data?.scheme !in setOf("file", "content", "javascript", "data"))
                { "Unsupported preview link scheme" }
                if (target.action == null) target.action = Intent.ACTION_VIEW
                // Assignment replaces every flag parsed from the link with FLAG_ACTIVITY_NEW_TASK
                // alone; then clipData is cleared and the package pinned to packageName.
                target.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                target.clipData = null
                target.`package` = packageName
                app.startActivity(target)
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (_: Exception) {
                // launchApp records the launch itself, so this path returns before the record
                // below.
                launchApp(packageName)
                return@launch
            }
            // Recorded only after the link started.
            mutateActive { it.recordLaunch(packageName) }
        }
    }

    // Opens the system app-details screen for the package; a failure logs and shows a message
    // pointing to TV Settings.
    fun openAppInfo(packageName: String) {
        runCatching {
            launchDeviceSettings(
                Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    "package:$packageName".toUri()
                )
            )
        }.onFailure {
            Log.i("AppLaunchRSettings", "App info screen was unavailable.", it)
            showMessage("App info isn't available on this TV. Try TV Settings → Apps.")
        }
    }

    // Refuses this launcher's own package, then opens the system uninstall screen for the package.
    fun requestUninstall(packageName: String) {
        if (packageName == getApplication<Application>().packageName) {
            showMessage("You cannot uninstall your Home launcher from here.")
            return
        }
        runCatching {
            launchDeviceSettings(
                Intent(
                    Intent.ACTION_DELETE,
                    "package:$packageName".toUri()
                )
            )
        }.onFailure {
            Log.i("AppLaunchRSettings", "Uninstall screen was unavailable.", it)
            showMessage("This TV does not offer an uninstall screen for this app. Try App info.")
        }
    }

    // Starts the intent if an activity resolves it, otherwise general Settings if that resolves,
    // otherwise shows a message; a start that still throws shows the same message.
    fun openIntentOrSettings(intent: Intent) {
        val app = getApplication<Application>()
        runCatching {
            if (intent.resolveActivity(app.packageManager) != null) {
                launchDeviceSettings(intent)
            } else {
                val fallback = Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                if (fallback.resolveActivity(app.packageManager) != null) {
                    launchDeviceSettings(fallback)
                } else {
                    showMessage("This setting isn't available on your TV.")
                }
            }
        }.onFailure {
            Log.i("AppLaunchRSettings", "Requested settings screen was unavailable.", it)
            showMessage("This setting isn't available on your TV.")
        }
    }

    // Goes through launchDeviceSettings, so the home redirect pause applies here too.
    fun openFullSettings() {
        runCatching {
            launchDeviceSettings(Intent(Settings.ACTION_SETTINGS))
        }.onFailure {
            Log.i("AppLaunchRSettings", "Full device settings were unavailable.", it)
            showMessage("This setting isn't available on your TV.")
        }
    }

    // These two helpers differ only in the fallback instructions shown when no settings app
    // starts.
    fun openAccessibilitySetup() {
        openTvSettingsApp(
            "Open TV Settings with your remote, then System or Device Preferences " +
                "→ Accessibility."
        )
    }

    fun openTvSettingsForDebugging() {
        openTvSettingsApp(
            "Open TV Settings with your remote, then System or Device Preferences " +
                "→ About → Build."
        )
    }

    private fun openTvSettingsApp(fallbackMessage: String) {
        val app = getApplication<Application>()
        // Takes the first of three settings packages that has a launch intent, preferring its
        // leanback intent. Example: with only the second package installed, the candidates are its
        // launch intent and then ACTION_SETTINGS.
        val specificSettingsIntent = listOf(
            "com.android.tv.settings",
            "com.google.android.tv.settings",
            "com.android.settings"
        ).firstNotNullOfOrNull { packageName ->
            app.packageManager.getLeanbackLaunchIntentForPackage(packageName)
                ?: app.packageManager.getLaunchIntentForPackage(packageName)
        }
        val candidates = listOfNotNull(
            specificSettingsIntent,
            Intent(Settings.ACTION_SETTINGS)
        )
        // Tries each candidate in order and stops at the first start that does not throw; the
        // message shows only if all fail.
        for (intent in candidates) {
            val launched = runCatching {
                launchDeviceSettings(intent)
            }.isSuccess
            if (launched) return
        }
        showMessage(fallbackMessage)
    }

    // Tries Home settings, then default-app settings, then general Settings, stopping at the first
    // that starts.
    fun openHomeSettings() {
        for (action in listOf(
            Settings.ACTION_HOME_SETTINGS,
            Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS,
            Settings.ACTION_SETTINGS
        )) {
            val launched = runCatching {
                launchDeviceSettings(Intent(action))
            }.isSuccess
            if (launched) return
        }
        showMessage("This TV does not provide an accessible Home app settings screen.")
    }

    // Pauses the home-screen redirect before leaving the launcher. Only one branch runs: a Fire TV
    // with redirect enabled uses the Fire TV pause; otherwise, including a Fire TV with redirect
    // disabled, the Android TV pause applies when its redirect is enabled. The pause happens even
    // if the start then throws.
    private fun launchDeviceSettings(intent: Intent) {
        val context = getApplication<Application>()
        when {
            FireTvHomeControl.isFireTv(context) &&
                FireTvHomeControl.redirectEnabled(context) ->
                FireTvHomeControl.pauseForSettings(context)
            AndroidTvHomeControl.redirectEnabled(context) ->
                AndroidTvHomeControl.pauseRedirect(context, 30)
        }
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    // Removes the package if present, otherwise appends it, and mirrors the list into every
    // FAVOURITES row. Example: [a, b] toggling c gives [a, b, c]; toggling a then gives [b, c].
    fun toggleFavourite(packageName: String) {
        changeActive { p ->
            val contains = packageName in p.favouritePackages
            val packages = (p.favouritePackages - packageName).let { current ->
                if (!contains) current + packageName else current
            }
            val synced = p.categories.map { row ->
                if (row.systemKind == SystemRowKind.FAVOURITES) row.copy(
                    appPackages = packages
                ) else row
            }
            p.copy(favouritePackages = packages, categories = synced)
        }
    }

    // Replaces favourites with the list deduplicated in first-seen order, so [a, b, a] becomes [a,
    // b], and mirrors it into the FAVOURITES row.
    fun setFavourites(packages: List<String>) {
        changeActive { profile ->
            val normalised = packages.distinct()
            val categories = profile.categories.map { row ->
                if (row.systemKind == SystemRowKind.FAVOURITES) row.copy(appPackages = normalised) else row
            }
            profile.copy(favouritePackages = normalised, categories = categories)
        }
    }

    fun resetActiveHomeLayout() = changeActive(::resetHomeLayout)

    // The stored position is clamped to 0 through the visible row count before the step. Example:
    // after resetHomeLayout the position is Int.MAX_VALUE; with 3 visible rows it becomes 3, a
    // step of -1 gives 2, and +1 stays at 3.
    fun movePreviewChannels(direction: Int) = changeActive { p ->
        val visibleCount = p.categories.count { !it.hidden }
        p.copy(previewChannelsPosition = (p.previewChannelsPosition.coerceIn(0, visibleCount) + direction).coerceIn(0, visibleCount))
    }

    // Replaces a row's packages with the deduplicated list; the row whose id is favourites also
    // updates favouritePackages.
    fun setRowApps(rowId: String, packages: List<String>) {
        if (!canMutateRow(rowId)) return
        changeActive { profile ->
            val normalised = packages.distinct()
            if (rowId == "favourites") profile.copy(
                favouritePackages = normalised,
                categories = profile.categories.map {
                    if (it.id == rowId) it.copy(appPackages = normalised) else it
                }
            ) else profile.copy(categories = profile.categories.map { row ->
                if (row.id == rowId) row.copy(appPackages = normalised) else row
            })
        }
    }

    fun createRow(title: String) {
        val cleanTitle = title.trim().take(32)
        if (cleanTitle.isBlank()) return
        // A null configuration means still loading, so the call is dropped.
        val currentConfiguration = configuration.value ?: return
        // Free users are limited to three user rows, counted as rows with no systemKind.
        if (!licenseStatus.value.hasProAccess &&
            currentConfiguration.activeProfile().categories.count { it.systemKind == null } >= 3
        ) {
            showMessage("Free includes up to three user categories. Activate Pro for more.")
            return
        }
        // New rows are appended with an uppercased title of at most 32 characters.
        changeActive { profile ->
            profile.copy(
                categories = profile.categories +
                    AppRow(title = cleanTitle.uppercase())
            )
        }
    }

    // System rows keep their title; only a user row with the matching id is renamed, trimmed to 32
    // characters and uppercased.
    fun renameRow(rowId: String, title: String) {
        if (!canMutateRow(rowId)) return
        val cleanTitle = title.trim().take(32)
        if (cleanTitle.isBlank()) return
        changeActive { profile ->
            profile.copy(categories = profile.categories.map { row ->
                if (row.id == rowId && row.systemKind == null) row.copy(title = cleanTitle.uppercase()) else row
            })
        }
    }

    // Only a user row is removed; a system row with the same id stays.
    fun deleteRow(rowId: String) {
        if (!canMutateRow(rowId)) return
        changeActive { profile ->
            profile.copy(categories = profile.categories.filterNot {
                it.id == rowId && it.systemKind == null
            })
        }
    }

    // The hidden flag applies only to user rows.
    fun setRowHidden(rowId: String, hidden: Boolean) {
        if (!canMutateRow(rowId)) return
        changeActive { profile ->
            profile.copy(categories = profile.categories.map {
                if (it.id == rowId && it.systemKind == null) it.copy(hidden = hidden) else it
            })
        }
    }

    // Moves a user row by delta, clamped to the valid range. Free users reorder only the first
    // three user rows, and later ones keep their place. Example: Free, user rows [A, B, C, D],
    // moving C by -1 gives [A, C, B, D].
    fun moveRow(rowId: String, delta: Int) {
        if (!canMutateRow(rowId)) return
        changeActive { profile ->
            val userRows = profile.categories.filter { it.systemKind == null }
                .let { if (licenseStatus.value.hasProAccess) it else it.take(3) }
            val index = userRows.indexOfFirst { it.id == rowId }
            if (index < 0 || userRows.isEmpty()) return@changeActive profile
            val target = (index + delta).coerceIn(0, userRows.lastIndex)
            val reorderedVisible = userRows.toMutableList()
                .apply { add(target, removeAt(index)) }
            val lockedTail = profile.categories.filter { it.systemKind == null }
                .drop(reorderedVisible.size)
            val reorderedUser = reorderedVisible + lockedTail
            val systemRows = profile.categories.filter { it.systemKind != null }
            // The rebuilt list places all system rows before all user rows, whatever their earlier
            // positions.
            profile.copy(categories = systemRows + reorderedUser)
        }
    }

    // Moves an app inside one row, and RECENT rows are left as they are. A FAVOURITES row reorders
    // favouritePackages and writes the result to both favouritePackages and the row.
    fun reorderApps(rowId: String, from: Int, to: Int) {
        if (!canMutateRow(rowId)) return
        changeActive { p ->
            val row = p.categories.firstOrNull { it.id == rowId } ?: return@changeActive p
            if (row.systemKind == SystemRowKind.RECENT) return@changeActive p
            val source = if (row.systemKind == SystemRowKind.FAVOURITES) p.favouritePackages else row.appPackages
            val moved = source.move(from, to)
            val favourites = if (row.systemKind == SystemRowKind.FAVOURITES) moved else p.favouritePackages
            p.copy(favouritePackages = favourites, categories = p.categories.map {
                if (it.id == rowId) it.copy(appPackages = moved) else it
            })
        }
    }

    // Moves an app to one row. A Free user cannot move an app that sits in any user row past the
    // first three.
    fun moveAppToRow(packageName: String, destinationRowId: String) {
        if (!canMutateRow(destinationRowId)) return
        if (!licenseStatus.value.hasProAccess &&
            (configuration.value?.activeProfile()?.categories?.filter { it.systemKind == null } ?: emptyList())
                .drop(3)
                .any { packageName in it.appPackages }
        ) {
            showMessage("This app is assigned to a Pro-only category. Activate Pro to move it.")
            return
        }
        // The app is stripped from every row and appended to the destination, so it ends up only
        // there; favouritePackages is then read back from the FAVOURITES row, or empty when there
        // is none. Example: an app in rows X and Y moved to Z ends up only in Z.
        changeActive { p ->
            val stripped = p.categories.associate { row ->
                row.id to row.appPackages.filterNot { it == packageName }
            }
            val categories = p.categories.map { row ->
                val packages = stripped[row.id] ?: row.appPackages
                if (row.id == destinationRowId) row.copy(appPackages = packages + packageName)
                else row.copy(appPackages = packages)
            }
            p.copy(
                favouritePackages = categories.firstOrNull { it.systemKind == SystemRowKind.FAVOURITES }
                    ?.appPackages ?: emptyList(),
                categories = categories
            )
        }
    }

    // Adds the package to hiddenPackages once, and removes it from favourites, from system rows
    // and from the user rows the current tier may edit.
    fun hideApp(packageName: String) {
        changeActive { p ->
            val hidden = (p.hiddenPackages + packageName).distinct()
            val favourites = p.favouritePackages - packageName
            p.copy(
                hiddenPackages = hidden,
                categories = p.categories.map { row ->
                    // Free users keep the app in user categories beyond the first three.
                    if (!licenseStatus.value.hasProAccess &&
                        row.systemKind == null &&
                        p.categories.filter { it.systemKind == null }
                            .take(3)
                            .none { it.id == row.id }
                    ) {
                        row
                    } else {
                        row.copy(appPackages = row.appPackages - packageName)
                    }
                },
                favouritePackages = favourites
            )
        }
    }

    // Only unhides; rows and favourites it was removed from are not restored.
    fun restoreApp(packageName: String) {
        changeActive { it.copy(hiddenPackages = it.hiddenPackages - packageName) }
    }

    fun restoreAllHidden() {
        changeActive { it.copy(hiddenPackages = emptyList()) }
    }

    // For Free users the transform receives forTier(false) of the stored appearance, and its
    // result passes through restrictFreeMutation against the stored appearance before saving; Pro
    // users' changes are saved as returned.
    fun updateAppearance(transform: (Appearance) -> Appearance) {
        changeActive {
            val current = if (licenseStatus.value.hasProAccess) it.appearance
            else it.appearance.forTier(false)
            val changed = transform(current)
            val safe = if (licenseStatus.value.hasProAccess) changed
            else changed.restrictFreeMutation(it.appearance)
            it.copy(appearance = safe)
        }
    }

    // Rejects a background that mayUseWallpaper refuses for the current tier, and any custom URI
    // without Pro. Choosing a wallpaper clears the slideshow and the adaptive accent.
    fun setWallpaper(id: String, uri: String? = null) {
        if (!mayUseWallpaper(id, licenseStatus.value.hasProAccess) ||
            uri != null &&
            !licenseStatus.value.hasProAccess
        ) {
            showMessage("That background is a Pro feature. Activate Pro to use it.")
            return
        }
        updateAppearance {
            it.copy(
                wallpaperId = id,
                customWallpaperUri = uri,
                wallpaperSlideshow = null,
                adaptiveAccent = null
            )
        }
    }

    // Pro only. A null slideshow is saved as null; otherwise validated() must not throw, and its
    // message is shown if it does.
    fun setWallpaperSlideshow(slideshow: WallpaperSlideshow?) {
        if (!licenseStatus.value.hasProAccess) {
            showMessage("Image slideshows are a Pro feature. Activate Pro to use them.")
            return
        }
        runCatching { slideshow?.validated() }
            .onSuccess { safe -> updateAppearance { it.copy(wallpaperSlideshow = safe) } }
            .onFailure { showMessage(it.message ?: "Invalid slideshow settings.") }
    }

    // Pro only. Decodes the image on the IO dispatcher, failing with an IOException when it cannot
    // be opened or decoded.
    fun setCustomWallpaper(uri: Uri) {
        if (!licenseStatus.value.hasProAccess) {
            showMessage("Custom wallpapers are a Pro feature. Activate Pro to use them.")
            return
        }
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                runCatching {
                    val bitmap = getApplication<Application>().contentResolver.openInputStream(uri)
                        ?.use { BitmapFactory.decodeStream(it) }
                        ?: throw IOException("Could not read the selected wallpaper.")
                    try {
                        // A filtered scale to one pixel yields a single colour standing for the
                        // whole image, which is saved as adaptiveAccent.
                        val sample = Bitmap.createScaledBitmap(bitmap, 1, 1, true)
                        sample.getPixel(0, 0)
                    } finally {
                        // The full decoded bitmap is released whether or not sampling succeeds.
                        bitmap.recycle()
                    }
                }
            }
                .onSuccess { colour ->
                    updateAppearance {
                        it.copy(
                            wallpaperId = "custom",
                            customWallpaperUri = uri.toString(),
                            wallpaperSlideshow = null,
                            adaptiveAccent = colour
                        )
                    }
                }
                .onFailure {
                    Log.i("AppLaunchRWallpaper", "Unable to apply custom wallpaper.", it)
                    showMessage("Unable to open this image. Try another file.")
                }
        }
    }

    // These setters go through updateAppearance, so Free-tier restrictions apply to each.
    fun setAccent(style: AccentStyle) = updateAppearance { it.copy(accentStyle = style) }
    fun setTileSize(size: TileSize) = updateAppearance { it.copy(tileSize = size) }
    fun setTileStyle(style: TileStyle) = updateAppearance { it.copy(tileStyle = style) }
    fun setRowDensity(density: RowDensity) = updateAppearance { it.copy(rowDensity = density) }

    // Switches the active profile. Free users may only choose the profile already active, and an
    // unknown id leaves the configuration unchanged.
    fun setProfile(profileId: String) {
        val current = configuration.value ?: return
        if (!licenseStatus.value.hasProAccess && current.activeProfileId != profileId) {
            showMessage("Free includes one usable profile. Activate Pro to switch profiles.")
            return
        }
        mutate { c -> if (c.profiles.any { it.id == profileId }) c.copy(activeProfileId = profileId) else c }
    }

    // Adds a profile and makes it active. Returns false when configuration is null, Pro is
    // missing, MAX_PROFILES is reached or the name is blank; true means the write was queued, not
    // that it finished.
    fun addProfile(name: String): Boolean {
        val current = configuration.value ?: return false
        if (!licenseStatus.value.hasProAccess) {
            showMessage("Additional profiles are a Pro feature.")
            return false
        }
        if (current.profiles.size >= MAX_PROFILES || name.isBlank()) return false
        // The name is trimmed to 24 characters, and the avatar cycles through 0 to 5 by profile
        // count, so adding to 7 existing profiles gives avatar 1.
        val profile = LauncherProfile(
            id = UUID.randomUUID().toString(),
            name = name.trim().take(24),
            avatar = current.profiles.size % 6
        )
        mutate { it.copy(activeProfileId = profile.id, profiles = it.profiles + profile) }
        return true
    }

    fun renameProfile(profileId: String, name: String) {
        if (!canMutateProfile(profileId)) return
        val trimmed = name.trim().take(24)
        if (trimmed.isBlank()) return
        mutate { c -> c.copy(profiles = c.profiles.map { if (it.id == profileId) it.copy(name = trimmed) else it }) }
    }

    fun setProfileAvatar(profileId: String, avatar: Int) {
        if (!canMutateProfile(profileId)) return
        // The avatar is clamped to 0 through 5, so 9 becomes 5.
        mutate { c -> c.copy(profiles = c.profiles.map { if (it.id == profileId) it.copy(avatar = avatar.coerceIn(0, 5)) else it }) }
    }

    // Pro only; deletes a non-active profile when more than one exists. Returns true once the
    // deletion is queued.
    fun deleteProfile(profileId: String): Boolean {
        val current = configuration.value ?: return false
        if (!licenseStatus.value.hasProAccess) {
            showMessage("Profile management beyond the active profile requires Pro.")
            return false
        }
        if (current.profiles.size <= 1 || current.activeProfileId == profileId) return false
        viewModelScope.launch {
            assetReconciliationMutex.withLock {
                // References are computed from the configuration being saved, then unreferenced
                // files are deleted under the same lock.
                var remaining = emptySet<String>()
                store.update { config ->
                    config.copy(profiles = config.profiles.filterNot { it.id == profileId })
                        .also { remaining = referencedManagedAssetUris(it) }
                }
                withContext(Dispatchers.IO) { deviceSyncRepository.deleteUnreferencedAssets(remaining) }
            }
        }
        return true
    }

    fun setOnboardingComplete() = mutate { it.copy(onboardingComplete = true) }

    // The clear runs only if the text is unchanged. Example: message A at 0 s and B at 1 s; A's
    // timer at 2.4 s sees B and leaves it, and B clears at 3.4 s.
    fun showMessage(value: String) {
        _message.value = value
        viewModelScope.launch {
            delay(2400)
            if (_message.value == value) _message.value = null
        }
    }

    fun clearMessage() {
        _message.value = null
    }

    // Applies the transform to the active profile only, followed by withCurrentPlacementStyles.
    private fun changeActive(transform: (LauncherProfile) -> LauncherProfile) =
        mutate { config ->
            val activeId = config.activeProfile().id
            config.copy(
                profiles = config.profiles.map {
                    if (it.id == activeId) {
                        transform(it).withCurrentPlacementStyles()
                    } else {
                        it
                    }
                }
            )
        }

    private fun mutateActive(transform: (LauncherProfile) -> LauncherProfile) = changeActive(transform)

    // Queues the write and returns at once; configuration shows it only after the store emits.
    private fun mutate(transform: (LauncherConfiguration) -> LauncherConfiguration) {
        viewModelScope.launch { assetReconciliationMutex.withLock { store.update(transform) } }
    }

    // Reads the store directly under the lock, so it waits for writes that hold it and does not
    // depend on configuration being collected.
    suspend fun portableBackupSnapshot(): LauncherConfiguration =
        assetReconciliationMutex.withLock { store.configuration.first() }

    /** Writes a portable backup of the current configuration to the document the user chose. */
    suspend fun exportConfiguration(repository: PortableBackupRepository, destination: Uri) =
        repository.export(destination, portableBackupSnapshot())

    /** Stages the chosen backup and returns its summary; nothing is restored yet. */
    suspend fun previewImport(repository: PortableBackupRepository, source: Uri): PortableBackupPreview =
        repository.inspect(source)

    // Throws IllegalStateException if a restore is running or a website sync is loading. The busy
    // flag is set before waiting for the lock, so loadSyncLayout and applyPendingDeviceSync refuse
    // to start meanwhile.
    suspend fun commitPortableRestore(
        repository: PortableBackupRepository,
        preview: PortableBackupPreview
    ) {
        check(!portableRestoreBusy) { "A restore is already in progress." }
        check(!_deviceSyncState.value.isLoading) {
            "Wait for the website sync to finish before restoring."
        }
        portableRestoreBusy = true
        try {
            assetReconciliationMutex.withLock {
                // Checked again under the lock because sending the app list or backing up the
                // active profile does not check portableRestoreBusy and may have set isLoading
                // while this waited.
                check(!_deviceSyncState.value.isLoading) {
                    "Wait for the website sync to finish before restoring."
                }
                // The restore's apply step runs while the lock is held; afterwards the sync state
                // asks for a fresh review.
                repository.confirmRestore(preview) { expected, restored -> applyRestoredConfiguration(expected, restored) }
                _deviceSyncState.value = TvDeviceSyncUiState(
                    message = "Local backup restored. Review website settings again " +
                        "before syncing."
                )
            }
        } finally {
            // Cleared even when the restore throws.
            portableRestoreBusy = false
        }
    }

    // Collects custom wallpaper, custom font, slideshow slide and tile icon URIs from every
    // profile, and duplicates across profiles collapse into one entry. deleteUnreferencedAssets
    // receives this set as the files to keep.
    internal fun referencedManagedAssetUris(config: LauncherConfiguration): Set<String> =
        config.profiles.flatMap { profile ->
            listOfNotNull(
                profile.appearance.customWallpaperUri,
                profile.appearance.customFontUri
            ) +
                profile.appearance.wallpaperSlideshow?.slides
                    .orEmpty()
                    .map { it.uri } +
                profile.tileOverrides.mapNotNull { it.iconLocalUri }
        }.toSet()

    // Free users may change only the active profile; with no configuration loaded the check also
    // fails and shows the message.
    private fun canMutateProfile(profileId: String): Boolean {
        if (!licenseStatus.value.hasProAccess &&
            configuration.value?.activeProfileId != profileId
        ) {
            showMessage("Free includes one usable profile. Activate Pro to manage other profiles.")
            return false
        }
        return true
    }

    // Pro allows any row, while Free allows system rows and the first three user rows by order.
    // Example: with user rows [A, B, C, D], D at index 3 is refused, as is an unknown id or a
    // missing configuration.
    private fun canMutateRow(rowId: String): Boolean {
        if (licenseStatus.value.hasProAccess) return true
        val profile = configuration.value?.activeProfile()
        val categories = profile?.categories.orEmpty()
        if (categories.any { it.id == rowId && it.systemKind != null }) return true
        val userRows = categories.filter { it.systemKind == null }
        if (userRows.indexOfFirst { it.id == rowId } in 0 until 3) {
            return true
        }
        showMessage("Free includes up to three user categories. Activate Pro to edit this category.")
        return false
    }
}
