// The host's part of a TV: installs apps in Robolectric's package manager, delivers remote-control
// keys to the window on top, answers Android's pickers, permission and install screens, plays Fire
// TV's part (its ADB grant, accessibility binding, window events and boot), draws the screen into a
// PNG and lists the texts on it. The app's own classes do all the rest. Used by LauncherStart and by
// the tests of the jobs.
package com.calrerel.tvlauncher.start

import android.Manifest
import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.AccessibilityServiceInfo
import android.accessibilityservice.IAccessibilityServiceClient
import android.accessibilityservice.IAccessibilityServiceConnection
import android.app.Activity
import android.app.UiModeManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.accessibility.AccessibilityEvent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import java.lang.reflect.Proxy
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.InputDeviceBuilder
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLooper

object TvHost {
    /** Installs a TV app with [label] under [packageName], whose [activity] answers [filter] (by default a launchable app). */
    fun install(
        activityContext: android.content.Context,
        packageName: String,
        label: String,
        activity: String = "Main",
        filter: IntentFilter = IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER) },
    ) {
        val packages = shadowOf(activityContext.packageManager)
        packages.installPackage(PackageInfo().apply {
            this.packageName = packageName
            firstInstallTime = System.currentTimeMillis()
            applicationInfo = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
        })
        val main = ComponentName(packageName, "$packageName.$activity")
        packages.addActivityIfNotPresent(main)
        packages.addIntentFilterForActivity(main, filter)
    }

    /** The windows on screen, bottom first (the activity, then dialogs and popups). */
    @Suppress("UNCHECKED_CAST")
    fun windows(): List<View> {
        // Reads the window manager's private list of root views, which keeps the order the windows
        // were added in, so the last one is on top. Detached and hidden roots are dropped.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val field = global.getDeclaredField("mViews").apply { isAccessible = true }
        return (field.get(instance) as List<View>).filter { it.isAttachedToWindow && it.visibility == View.VISIBLE }
    }

    /** Lets the app work for [millis]: its main thread in Robolectric's time, its background work in real time. */
    @OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
    fun idle(millis: Long = 0) {
        // Runs what is due now. Then come millis/50 + 3 rounds of 10 ms real sleep and 50 ms of
        // looper time. For example, idle(500) gives 13 rounds: 650 ms of looper time and about 130
        // ms of real sleep. idle(0) still gives 3 rounds.
        ShadowLooper.idleMainLooper()
        repeat((millis / 50).toInt() + 3) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS)
            // As each frame does before drawing: Compose lays out changed content.
            windows().forEach { window -> roots(window).forEach { it.measureAndLayoutForTest() } }
        }
    }

    /**
     * Collects Compose roots at any depth of the view tree, not only at the window's root.
     */
    private fun roots(view: View): List<ViewRootForTest> = (view as? ViewRootForTest).let(::listOfNotNull) +
        ((view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).flatMap { roots(group.getChildAt(it)) } }).orEmpty()

    private fun send(event: KeyEvent) {
        if (keptByService(event)) return
        // Keys go to the top window. With no window, last() throws NoSuchElementException.
        val window = windows().last()
        // As Android's view root does for a remote key: it leaves touch mode (a TV has no touch
        // screen) and, with nothing focused yet, restores the window's default focus.
        if (window.isInTouchMode) {
            val root = View::class.java.getMethod("getViewRootImpl").invoke(window)
            root.javaClass.getDeclaredMethod("ensureTouchModeLocally", Boolean::class.javaPrimitiveType)
                .apply { isAccessible = true }.invoke(root, false)
        }
        if (window.findFocus() == null) window.restoreDefaultFocus()
        window.dispatchKeyEvent(event)
    }

    /** The remote: a real (not virtual) keyboard with a D-pad, whose keys move focus out of text fields. */
    private const val REMOTE_SOURCES = InputDevice.SOURCE_KEYBOARD or InputDevice.SOURCE_DPAD
    private val remote: InputDevice by lazy { InputDeviceBuilder.newBuilder().setId(1).setName("Remote").setSources(REMOTE_SOURCES).build() }

    /**
     * Every event of one press shares the same down time. The shadow's device makes getDevice()
     * return the remote, whose sources match REMOTE_SOURCES.
     */
    private fun key(down: Long, action: Int, code: Int, repeat: Int = 0, flags: Int = 0) =
        KeyEvent(down, SystemClock.uptimeMillis(), action, code, repeat, 0, remote.id, 0, flags, REMOTE_SOURCES)
            .apply { shadowOf(this).setDevice(remote) }

    /** A remote key by its Android name (DPAD_DOWN, BACK...); [long] holds it past the long-press time. */
    fun press(name: String, long: Boolean = false) {
        val code = KeyEvent.keyCodeFromString("KEYCODE_$name")
        require(code != KeyEvent.KEYCODE_UNKNOWN) { "Unknown key $name" }
        val down = SystemClock.uptimeMillis()
        // The window that got the key down. A menu opened by the press may sit on top by the
        // release.
        val held = windows().last()
        send(key(down, KeyEvent.ACTION_DOWN, code))
        if (long) {
            // A held remote button: Android repeats the key down, the first repeat carrying the
            // long-press flag, while the launcher's own timer runs.
            idle(900)
            for (repeat in 1..3) {
                val flags = if (repeat == 1) KeyEvent.FLAG_LONG_PRESS else 0
                send(key(down, KeyEvent.ACTION_DOWN, code, repeat, flags))
                idle(50)
            }
        }
        // As Android does when a new window takes focus while the key is held (a menu the long
        // press opened): the old window gets a cancelled release, the new one the real release.
        if (windows().last() != held) held.dispatchKeyEvent(key(down, KeyEvent.ACTION_UP, code, flags = KeyEvent.FLAG_CANCELED))
        send(key(down, KeyEvent.ACTION_UP, code))
        idle(500)
    }

    /** Types [text] as a remote's keyboard sends it. */
    fun type(text: String) {
        // These events come from the virtual keyboard's map, not the remote device. getEvents
        // gives null when a character has no key sequence, and this line then fails.
        KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray()).forEach { send(it) }
        idle(300)
    }

    /** The Home button: Android hands the home intent to the running launcher again. */
    fun home(controller: ActivityController<*>) {
        // Delivers the intent to the existing activity through onNewIntent; no new activity is
        // created.
        controller.newIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
        idle(300)
    }

    /**
     * What the user does on Android's permission dialog or "install unknown apps" screen: grants the
     * runtime permission the app asked for last and hands the result back, allows this app to
     * install packages, and returns to the launcher (it pauses and resumes).
     */
    fun allow(controller: ActivityController<out Activity>) {
        val activity = controller.get()
        shadowOf(activity).lastRequestedPermission?.let { asked ->
            shadowOf(activity.application).grantPermissions(*asked.requestedPermissions)
            // Zeros in the results array are PERMISSION_GRANTED, so every asked permission reads
            // as granted. Only the last request is answered; with none, only the install
            // permission is set.
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        }
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        // Pausing and resuming mirrors returning from the system screen.
        controller.pause().resume()
        idle(300)
    }

    /**
     * Answers the document or image picker the app opened last with [file], as choosing it there
     * does: the content URI it hands back writes the file (CREATE_DOCUMENT) or reads it.
     */
    fun pick(activity: Activity, file: File) {
        // Drains every pending request and answers the most recent one. With none, last() throws
        // NoSuchElementException.
        val request = generateSequence { shadowOf(activity).nextStartedActivityForResult }.last()
        // The URI depends only on the file name, so two files with the same name share one URI.
        val uri = Uri.parse("content://com.android.externalstorage.documents/document/" + Uri.encode(file.name))
        if (request.intent.action == Intent.ACTION_CREATE_DOCUMENT) {
            // The parent folders are created only when the app opens the stream.
            shadowOf(activity.contentResolver).registerOutputStreamSupplier(uri) { file.absoluteFile.parentFile.mkdirs(); file.outputStream() }
        } else {
            shadowOf(activity.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        idle(300)
    }

    /** Makes this TV an Amazon Fire TV on which the one-time ADB grant (WRITE_SECURE_SETTINGS) was made. */
    fun fireTv(context: Context) {
        ShadowBuild.setManufacturer("Amazon")
        // A television by its UI mode, as the screen's qualifiers say.
        shadowOf(context.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        shadowOf(context.applicationContext as android.app.Application).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS)
    }

    /** The bound accessibility service, the settings it gave itself, and its answers to keys by sequence number. */
    private var boundService: IAccessibilityServiceClient? = null
    private var boundInfo = AccessibilityServiceInfo()
    private val keyAnswers = mutableMapOf<Int, Boolean>()
    private var keySequence = 0

    /**
     * Android binds an enabled accessibility service and hands it a connection; this one keeps the
     * service's settings and its answers to keys, and nothing else.
     */
    fun bind(service: ServiceController<out AccessibilityService>): IAccessibilityServiceClient {
        val type = IAccessibilityServiceConnection::class.java
        // Each bind starts from empty settings, so flags from an earlier binding do not carry
        // over.
        boundInfo = AccessibilityServiceInfo()
        // Only these three calls are handled. Any other call returning boolean gets false, and the
        // rest get null.
        val connection = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            when {
                method.name == "getServiceInfo" -> boundInfo
                method.name == "setServiceInfo" -> { boundInfo = args[0] as AccessibilityServiceInfo; null }
                // The arguments are (handled, sequence).
                method.name == "setOnKeyEventResult" -> { keyAnswers[args[1] as Int] = args[0] as Boolean; null }
                method.returnType == Boolean::class.javaPrimitiveType -> false
                else -> null
            }
        } as IAccessibilityServiceConnection
        // Connection id 1. The idle lets the connection callbacks, which the client posts to the
        // main thread, run before the service is used.
        return (service.create().get().onBind(Intent()) as IAccessibilityServiceClient).apply { init(connection, 1, null); idle() }
            .also { boundService = it }
    }

    /** Android unbinds the service (the TV's process ends with the test): keys no longer pass it. */
    fun unbind(service: ServiceController<out AccessibilityService>) {
        boundService = null
        service.unbind().destroy()
    }

    /** As Android does for a bound service that asked to filter keys: it sees each key first, and a key it keeps goes no further. */
    private fun keptByService(event: KeyEvent): Boolean {
        val service = boundService ?: return false
        // Without FLAG_REQUEST_FILTER_KEY_EVENTS in the settings the service set, keys skip it.
        if (boundInfo.flags and AccessibilityServiceInfo.FLAG_REQUEST_FILTER_KEY_EVENTS == 0) return false
        val sequence = ++keySequence
        // The service gets its own copy, which it recycles.
        service.onKeyEvent(KeyEvent(event), sequence)
        // Runs the main looper so the service's posted answer is recorded before it is read.
        ShadowLooper.idleMainLooper()
        // A key with no answer, or answered false, goes on to the window.
        return keyAnswers.remove(sequence) == true
    }

    /** Android reports to the bound accessibility service that [packageName]'s window [className] came to the front. */
    fun front(service: IAccessibilityServiceClient, packageName: String, className: String = "$packageName.Main") {
        service.onAccessibilityEvent(AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).also { it.packageName = packageName; it.className = className }, true)
        idle()
    }

    /** The TV restarts: Android sends BOOT_COMPLETED. */
    fun boot(context: Context) {
        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
    }

    /** The texts on screen, top window last, in reading order. */
    fun texts(): List<String> = windows().flatMap(::roots).flatMap { root -> collect(root.semanticsOwner.unmergedRootSemanticsNode) }

    private fun collect(node: SemanticsNode): List<String> {
        // Gathers both the displayed texts and the contents of text fields.
        val own = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)
        return own + node.children.flatMap { collect(it) }
    }

    /** Draws every window into one picture the size of the screen. */
    fun screenshot(file: File) {
        val all = windows()
        val screen = all.first()
        // The activity's window sets the size. createBitmap rejects a width or height of 0, which
        // a window not yet laid out would have.
        val bitmap = Bitmap.createBitmap(screen.width.coerceAtLeast(1), screen.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        all.forEach { view ->
            val at = IntArray(2).also { view.getLocationOnScreen(it) }
            canvas.save()
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            view.draw(canvas)
            canvas.restore()
        }
        file.parentFile?.mkdirs()
        // PNG is lossless, so the quality value 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
