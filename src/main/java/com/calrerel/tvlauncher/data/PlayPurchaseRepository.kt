/*
 * Sells a one-time Pro unlock through the RevenueCat purchases SDK and turns a completed purchase
 * or restore into an activation code that TvLicenseRepository stores and redeems. Each public flow
 * first calls requireConfigured, then captures a ProSessionEpoch value and calls ensureConfigured.
 * ensureConfigured gets a server-issued app user id over HTTP, then logs the SDK in as that id or
 * configures the SDK on first use. After the SDK call, purchase and restore run claimAndActivate,
 * which posts the stored claim token to the play service and activates the returned code. The
 * epoch is re-checked with requireCurrent after awaited steps and before results are cached.
 */
package com.calrerel.tvlauncher.data

import android.app.Activity
import android.content.Context
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.PackageType
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PurchaseParams
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.LogInCallback
import com.revenuecat.purchases.interfaces.PurchaseCallback
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback
import com.revenuecat.purchases.models.StoreTransaction
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONObject

// Empty in this build, so Google Play billing reports itself as not configured.
private const val REVENUECAT_PUBLIC_KEY = ""

private const val PLAY_SERVICE_BASE_URL = "https://licensing.example"

/**
 * Keeps only in-memory SDK state. The session pair and activation codes are persisted through
 * licenses.
 */
class PlayPurchaseRepository(context: Context) {
    private val appContext = context.applicationContext
    private val licenses = TvLicenseRepository(appContext)
    /**
     * The LIFETIME package last cached by fetchOffering. purchase reuses it and only fetches
     * offerings again while it is null.
     */
    private var selectedPackage: Package? = null
    /**
     * The app user id this instance last configured or logged the SDK in with. ensureConfigured
     * compares it with the session id to skip redundant SDK calls.
     */
    private var configuredAppUserId: String? = null

    val isConfigured: Boolean
        get() = REVENUECAT_PUBLIC_KEY.isNotBlank()

    /**
     * Only this entry point refuses while licenses reports signed out. restore does not check,
     * which lets a signed-out device reconnect through Restore Purchase.
     */
    suspend fun loadOffering(): PlayOffering {
        requireConfigured()
        val epoch = ProSessionEpoch.capture()
        check(!licenses.isSignedOut()) {
            "Signed out of Pro. Select Restore Purchase to reconnect Google Play, or enter an activation code."
        }
        ensureConfigured(epoch)
        return fetchOffering(epoch)
    }

    private suspend fun fetchOffering(epoch: Long): PlayOffering {
        // Bridges the SDK callback into a suspension. The isActive guard ignores a callback that
        // arrives after the coroutine was cancelled.
        val offerings = suspendCancellableCoroutine<Offerings> { continuation ->
            Purchases.sharedInstance.getOfferings(
                object : ReceiveOfferingsCallback {
                    override fun onReceived(offerings: Offerings) {
                        if (continuation.isActive) continuation.resume(offerings)
                    }

                    override fun onError(error: PurchasesError) {
                        if (continuation.isActive) {
                            continuation.resumeWithException(
                                IllegalStateException("Google Play offers are unavailable: ${error.message}")
                            )
                        }
                    }
                }
            )
        }
        val current = offerings.current
            ?: error("No RevenueCat offering is configured for Google Play.")
        // Takes the first package of type LIFETIME in availablePackages order. Packages of any
        // other type in the current offering are ignored.
        val one = current.availablePackages.firstOrNull { it.packageType == PackageType.LIFETIME }
            ?: error("No one-time Pro product is configured in the RevenueCat default offering.")
        // The epoch is checked before caching, so a package fetched for a superseded session is
        // never stored in selectedPackage.
        ProSessionEpoch.requireCurrent(epoch)
        selectedPackage = one
        return PlayOffering(price = one.product.price.formatted)
    }

    suspend fun purchase(activity: Activity): PlayClaimResult {
        requireConfigured()
        val epoch = ProSessionEpoch.capture()
        ensureConfigured(epoch)
        // This is the second way selectedPackage gets filled, so purchase works without a prior
        // loadOffering call.
        if (selectedPackage == null) fetchOffering(epoch)
        // The local copy shadows the mutable field, giving a stable non-null value for the
        // purchase builder.
        val selectedPackage = selectedPackage
            ?: error("No Google Play product is configured yet.")
        suspendCancellableCoroutine<Unit> { continuation ->
            Purchases.sharedInstance.purchase(
                PurchaseParams.Builder(activity, selectedPackage).build(),
                object : PurchaseCallback {
                    override fun onCompleted(storeTransaction: StoreTransaction, customerInfo: CustomerInfo) {
                        if (continuation.isActive) continuation.resume(Unit)
                    }

                    override fun onError(error: PurchasesError, userCancelled: Boolean) {
                        if (continuation.isActive) {
                            // Mapping cancellation to its own exception type lets callers tell a
                            // user dismissal apart from a billing failure.
                            if (userCancelled) {
                                continuation.resumeWithException(PurchaseCancelledException())
                            } else {
                                continuation.resumeWithException(
                                    IllegalStateException("Google Play purchase failed: ${error.message}")
                                )
                            }
                        }
                    }
                }
            )
        }
        ProSessionEpoch.requireCurrent(epoch)
        // claimAndActivate does blocking HTTP and storage work, so it is moved off the caller's
        // dispatcher.
        return withContext(Dispatchers.IO) { claimAndActivate(epoch) }
    }

    suspend fun restore(activity: Activity): PlayClaimResult {
        requireConfigured()
        val epoch = ProSessionEpoch.capture()
        ensureConfigured(epoch)
        suspendCancellableCoroutine<Unit> { continuation ->
            Purchases.sharedInstance.restorePurchases(
                object : ReceiveCustomerInfoCallback {
                    // Any received CustomerInfo counts as success here. Entitlements are not
                    // inspected, and the server claim that follows decides the outcome.
                    override fun onReceived(customerInfo: CustomerInfo) {
                        if (continuation.isActive) continuation.resume(Unit)
                    }

                    override fun onError(error: PurchasesError) {
                        if (continuation.isActive) {
                            continuation.resumeWithException(
                                IllegalStateException("Restore purchase failed: ${error.message}")
                            )
                        }
                    }
                }
            )
        }
        ProSessionEpoch.requireCurrent(epoch)
        return withContext(Dispatchers.IO) { claimAndActivate(epoch) }
    }

    suspend fun clearSdkSessionAfterSignOut() {
        // The cached fields are cleared before logOut, so they stay cleared even if the SDK call
        // below fails or the SDK was never configured.
        selectedPackage = null
        configuredAppUserId = null
        if (!Purchases.isConfigured) return
        // SDK session calls in this class are made on the main dispatcher, entered immediately
        // when the caller is already on it.
        withContext(Dispatchers.Main.immediate) {
            suspendCancellableCoroutine<Unit> { continuation ->
                Purchases.sharedInstance.logOut(
                    object : ReceiveCustomerInfoCallback {
                        override fun onReceived(customerInfo: CustomerInfo) {
                            if (continuation.isActive) continuation.resume(Unit)
                        }

                        override fun onError(error: PurchasesError) {
                            if (continuation.isActive) {
                                continuation.resumeWithException(
                                    IllegalStateException("Google Play session cleanup failed: ${error.message}")
                                )
                            }
                        }
                    }
                )
            }
        }
    }

    private suspend fun ensureConfigured(epoch: Long) {
        // The session lookup may perform a network request, so it runs on IO.
        val session = withContext(Dispatchers.IO) {
            fetchOrCreateSession(epoch = epoch)
        }
        ProSessionEpoch.requireCurrent(epoch)
        // Example: if the second purchase in a session gets the same appUserId as the first, no
        // SDK call is made.
        if (configuredAppUserId == session.first) return
        withContext(Dispatchers.Main.immediate) {
            ProSessionEpoch.requireCurrent(epoch)
            // Purchases.configure may only be used once per process, so later identity changes go
            // through logIn.
            if (Purchases.isConfigured) {
                suspendCancellableCoroutine<Unit> { continuation ->
                    Purchases.sharedInstance.logIn(
                        session.first,
                        object : LogInCallback {
                            override fun onReceived(customerInfo: CustomerInfo, created: Boolean) {
                                if (continuation.isActive) continuation.resume(Unit)
                            }

                            override fun onError(error: PurchasesError) {
                                if (continuation.isActive) {
                                    continuation.resumeWithException(
                                        IllegalStateException("Google Play sign-in failed: ${error.message}")
                                    )
                                }
                            }
                        }
                    )
                }
            } else {
                Purchases.configure(
                    PurchasesConfiguration.Builder(appContext, REVENUECAT_PUBLIC_KEY)
                        .appUserID(session.first)
                        .build()
                )
            }
            ProSessionEpoch.requireCurrent(epoch)
        }
        // This is set only after the SDK step succeeds. A failed logIn leaves the old value, so
        // the next call tries again.
        configuredAppUserId = session.first
    }

    /**
     * Returns the pair (appUserId, claimToken). The stored pair is reused unless forceRenew is set
     * or licenses says it needs renewal.
     */
    private fun fetchOrCreateSession(forceRenew: Boolean = false, epoch: Long): Pair<String, String> {
        val deviceId = licenses.deviceId()
        val existingSession = licenses.storedPlaySession()
        if (existingSession != null && !forceRenew && !licenses.playSessionNeedsRenewal()) {
            return existingSession
        }
        val request = JSONObject().put("deviceId", deviceId).apply {
            // On renewal, the previous claim token is sent along with the device id.
            if (existingSession != null) put("claimToken", existingSession.second)
        }
        val response = post("/api/tv/play/session", request)
        val appUserId = response.optString("appUserId").takeIf(String::isNotBlank)
            ?: error("Play session response did not contain an appUserId.")
        val claimToken = response.optString("claimToken").takeIf(String::isNotBlank)
            ?: error("Play session response did not contain a claimToken.")
        // A renewal must return the same app user id as the stored session. A new device session,
        // with no stored pair, accepts any id.
        require(existingSession == null || appUserId == existingSession.first) {
            "Play session renewal changed the server-issued app user identity. Purchase was stopped for safety."
        }
        // The new pair is persisted with the epoch before it is returned.
        licenses.storePlaySession(appUserId, claimToken, epoch)
        return appUserId to claimToken
    }

    private fun claimAndActivate(epoch: Long): PlayClaimResult {
        // This checks again, on the IO thread, that the session has not changed since the flow
        // began.
        ProSessionEpoch.requireCurrent(epoch)
        val storedSession = licenses.storedPlaySession()
            ?: error("Play billing session is missing. Retry to reconnect.")
        val deviceId = licenses.deviceId()
        val response = try {
            claim(deviceId, storedSession.second)
        } catch (error: PlayServiceHttpException) {
            // A rejected claim token gets one forced session renewal and a retry.
            if (error.statusCode != 401) throw error
            val renewed = fetchOrCreateSession(forceRenew = true, epoch = epoch)
            // A failure of this second claim propagates, so there is at most one renewal per call.
            claim(deviceId, renewed.second)
        }
        val code = response.optString("activationCode")
            .takeIf(String::isNotBlank)
            ?: error("Purchase claim response did not contain an activationCode.")
        // The code is stored before activation is attempted, and both failure paths below attach
        // it to PlayCodeActivationException.
        licenses.storePlayActivationCode(code, epoch)
        val result = try {
            licenses.activate(code, epoch)
        } catch (error: Exception) {
            throw PlayCodeActivationException(
                activationCode = code,
                message = error.message
                    ?: "Code received, but Pro activation could not be completed. Retry code redemption."
            )
        }
        // activate can return normally without granting Pro. That case is treated as a failure
        // that carries the result's own message.
        if (!result.hasProAccess) {
            throw PlayCodeActivationException(
                activationCode = code,
                message = result.message
            )
        }
        return PlayClaimResult(activationCode = code, licenseStatus = result)
    }

    private fun claim(deviceId: String, claimToken: String): JSONObject =
        post(
            "/api/tv/play/claim",
            JSONObject()
                .put("deviceId", deviceId)
                .put("claimToken", claimToken)
        )

    /**
     * Sends body as UTF-8 JSON, allowing 12 s to connect and 15 s to read. It returns the parsed
     * object only for 2xx responses.
     */
    private fun post(path: String, body: JSONObject): JSONObject {
        val connection = (URL("$PLAY_SERVICE_BASE_URL$path")
            .openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = 12_000
            readTimeout = 15_000
            doOutput = true
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Content-Type", "application/json; charset=utf-8")
        }
        return try {
            connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            val code = connection.responseCode
            // For error codes, errorStream can be null, in which case text becomes empty.
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            if (code !in 200..299) throw PlayServiceHttpException(
                statusCode = code,
                message = when (code) {
                    404 -> "Play purchase service is not available yet (HTTP 404)."
                    // Example: 503 or 429 gives the retry message, while 401 falls to the generic
                    // one. The status code is still carried so claimAndActivate can detect 401.
                    408, 429, in 500..Int.MAX_VALUE -> "Play purchase service is temporarily unavailable. Retry when online."
                    else -> "Play purchase could not be verified (HTTP $code)."
                }
            )
            // A 2xx body that is empty or not a JSON object becomes an IOException instead of a
            // parse error.
            try {
                JSONObject(text)
            } catch (_: Throwable) {
                throw IOException("Play purchase service returned an invalid response.")
            }
        } finally {
            // The connection is disconnected on every path, including thrown errors.
            connection.disconnect()
        }
    }

    /**
     * check throws IllegalStateException, so each public flow stops before capturing an epoch or
     * touching the SDK.
     */
    private fun requireConfigured() = check(isConfigured) {
        "Google Play billing is not configured. Set TV_REVENUECAT_PUBLIC_KEY for the dedicated TVApplaunchЯ Play app."
    }
}
