/*
 * Finds the TV's connected hardware inputs of the supported passthrough types and opens one by
 * sending a view intent for its passthrough channel URI. It also reports input changes through a
 * callback. All three public methods return an empty or inert result when the TV input service is
 * missing or the release is older than Android N. launch repeats discovery's availability checks,
 * because the input may have changed since it was listed.
 */
package com.calrerel.tvlauncher.data

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.media.tv.TvContract
import android.media.tv.TvInputInfo
import android.media.tv.TvInputManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import java.io.Closeable
import java.util.Locale

/**
 * Lists the TV's connected passthrough hardware inputs and opens them through the activity
 * that handles their channel URI.
 */
class TvInputsRepository(context: Context) {
    private val appContext = context.applicationContext
    /**
     * Null when the device has no TV input service; each method then reports no inputs or does
     * nothing.
     */
    private val manager = appContext.getSystemService(Context.TV_INPUT_SERVICE) as? TvInputManager

    fun discover(): List<TvInputSource> {
        val inputManager = manager ?: return emptyList()
        // getInputState only exists from Android N, so older releases report no inputs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return emptyList()
        // Keeps inputs that are connected, of a supported type, openable by some activity and have
        // a non-blank label; a custom label is preferred over the default one. Sorting is
        // case-insensitive by label and then by id, so "hdmi 2" and "HDMI 1" come out as HDMI 1,
        // then hdmi 2.
        return try {
            inputManager.tvInputList
                .asSequence()
                .filter { it.isPassthroughInput && it.type in SUPPORTED_TYPES }
                .filter { inputManager.getInputState(it.id) == TvInputManager.INPUT_STATE_CONNECTED }
                .mapNotNull { info ->
                    if (!canOpen(info.id)) return@mapNotNull null
                    val label = (info.loadCustomLabel(appContext) ?: info.loadLabel(appContext))
                        ?.toString()
                        ?.trim()
                        .orEmpty()
                    label.takeIf { it.isNotEmpty() }?.let { TvInputSource(info.id, it) }
                }
                .distinctBy { it.id }
                .sortedWith(compareBy({ it.label.lowercase(Locale.ROOT) }, TvInputSource::id))
                .toList()
        } catch (_: SecurityException) {
            emptyList()
        } catch (_: RuntimeException) {
            emptyList()
        }
    }

    /** Returns null on success, or the user-facing reason the input could not be opened. */
    fun launch(source: TvInputSource): String? {
        val inputManager = manager ?: return "This TV does not expose Android TV inputs."
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return "This TV does not expose Android TV inputs."
        }
        return try {
            // The input is looked up again, so a source listed earlier but since removed or
            // unplugged gets a clear message.
            val info = inputManager.tvInputList.firstOrNull { it.id == source.id }
            if (
                info == null ||
                !info.isPassthroughInput ||
                info.type !in SUPPORTED_TYPES ||
                inputManager.getInputState(source.id) != TvInputManager.INPUT_STATE_CONNECTED
            ) {
                return "This input is no longer available."
            }
            val intent = viewIntent(source.id)
            // Checking resolveActivity first returns the no-handler message without an exception
            // being thrown.
            if (intent.resolveActivity(appContext.packageManager) == null) {
                return "This TV has no app that can open this input."
            }
            appContext.startActivity(intent)
            null
        } catch (_: ActivityNotFoundException) {
            "This TV has no app that can open this input."
        } catch (_: SecurityException) {
            "This TV does not allow this launcher to open the input."
        } catch (_: RuntimeException) {
            "This TV could not open the input."
        }
    }

    /**
     * Every callback event calls onChanged on the main thread with no details, so callers re-run
     * discover. The returned Closeable unregisters the callback; when registration fails or is
     * unsupported, it does nothing.
     */
    fun observe(onChanged: () -> Unit): Closeable {
        val inputManager = manager ?: return Closeable {}
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return Closeable {}
        val callback = object : TvInputManager.TvInputCallback() {
            override fun onInputAdded(inputId: String) = onChanged()
            override fun onInputRemoved(inputId: String) = onChanged()
            override fun onInputUpdated(inputId: String) = onChanged()
            override fun onInputStateChanged(inputId: String, state: Int) = onChanged()
            override fun onTvInputInfoUpdated(inputInfo: TvInputInfo) = onChanged()
        }
        return try {
            inputManager.registerCallback(callback, Handler(Looper.getMainLooper()))
            Closeable {
                try { inputManager.unregisterCallback(callback) } catch (_: RuntimeException) {}
            }
        } catch (_: SecurityException) {
            Closeable {}
        } catch (_: RuntimeException) {
            Closeable {}
        }
    }

    private fun canOpen(id: String): Boolean =
        viewIntent(id).resolveActivity(appContext.packageManager) != null

    private fun viewIntent(id: String): Intent =
        Intent(
            Intent.ACTION_VIEW,
            TvContract.buildChannelUriForPassthroughInput(id),
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    private companion object {
        // Hardware types treated as external sources; discovery and launch both ignore any type
        // not in this set.
        val SUPPORTED_TYPES = setOf(
            TvInputInfo.TYPE_HDMI,
            TvInputInfo.TYPE_COMPOSITE,
            TvInputInfo.TYPE_COMPONENT,
            TvInputInfo.TYPE_SCART,
            TvInputInfo.TYPE_SVIDEO,
        )
    }
}
