// Stands in for the TV's input manager (android.media.tv.TvInputManager), which Robolectric lacks: a
// shadow that answers what TvInputsRepository calls, the inputs and each one's state from
// stubs/tv-inputs.txt, and takes its change callbacks (the file's inputs do not change while the TV
// runs, so none is called). Registered in src/test/resources/robolectric.properties;
// TvDeviceStubs.install puts the TV input service into Robolectric's service manager, so that
// getSystemService(TV_INPUT_SERVICE) makes a manager.
package com.calrerel.tvlauncher.stubs

import android.content.ComponentName
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.media.tv.ITvInputManager
import android.media.tv.TvInputInfo
import android.media.tv.TvInputManager
import android.os.Bundle
import android.os.Handler
import java.io.File
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(TvInputManager::class)
class TvInputManagerStub {
    private val inputs = mutableListOf<TvInputInfo>()
    private val states = mutableMapOf<String, Int>()

    /** Instead of asking the system's input service, reads the TV's inputs from the file. */
    @Implementation
    protected fun __constructor__(service: ITvInputManager?, userId: Int) {
        File(System.getProperty("stubs.dir", "stubs"), "tv-inputs.txt").readLines()
            .filter { it.isNotBlank() && !it.startsWith("#") }
            .map { it.trim().split(Regex("\\s+"), limit = 4) }
            .forEach { (id, type, state, label) ->
                inputs += passthroughInput(id, TvInputInfo::class.java.getField("TYPE_$type").getInt(null), label)
                // Any word but "connected" gives disconnected, so INPUT_STATE_CONNECTED_STANDBY
                // never occurs here, unlike the real manager.
                states[id] = if (state == "connected") TvInputManager.INPUT_STATE_CONNECTED else TvInputManager.INPUT_STATE_DISCONNECTED
            }
    }

    @Implementation
    protected fun getTvInputList(): List<TvInputInfo> = inputs.toList()

    @Implementation
    protected fun getInputState(inputId: String): Int = states[inputId] ?: TvInputManager.INPUT_STATE_DISCONNECTED

    /** The file's inputs do not change while the TV runs, so no callback is ever due. */
    @Implementation
    protected fun registerCallback(callback: TvInputManager.TvInputCallback, handler: Handler) = Unit

    @Implementation
    protected fun unregisterCallback(callback: TvInputManager.TvInputCallback) = Unit

    /** A hardware input of the service its id names, built as the system builds it (TvInputInfo's own constructor). */
    private fun passthroughInput(id: String, type: Int, label: String): TvInputInfo {
        val component = ComponentName.unflattenFromString(id.substringBeforeLast('/'))!!
        val service = ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = component.packageName; name = component.className } }
        // service, id, type, hardware, label, label resource, three icons, setup activity, can record,
        // can pause recording, tuners, HDMI device, on an HDMI switch, its position there, parent, extras.
        return TvInputInfo::class.java.declaredConstructors.single { it.parameterCount == 18 }.apply { isAccessible = true }
            .newInstance(service, id, type, true, label, 0, null, null, null, null, false, false, 0, null, false, 0, null, Bundle()) as TvInputInfo
    }
}
