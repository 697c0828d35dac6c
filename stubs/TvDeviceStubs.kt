// Stands in for the parts of a TV (the device) that Robolectric lacks: the TV input service, whose
// manager TvInputManagerStub answers; the TV provider with the apps' preview channels (TvProviderStub);
// and the TV app, whose player opens an input from its channel URI (TvContract's passthrough URI), as
// Live Channels does. The start and the job tests call install() before opening the launcher.
package com.calrerel.tvlauncher.stubs

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.tv.ITvInputManager
import android.media.tv.TvContract
import android.os.PatternMatcher
import com.calrerel.tvlauncher.start.TvHost
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.util.ReflectionHelpers

object TvDeviceStubs {
    const val TV_APP = "com.example.tv.live"

    fun install(context: Context) {
        // The service only has to exist: TvInputManagerStub answers the manager's calls.
        ShadowServiceManager.addBinderService(Context.TV_INPUT_SERVICE, ITvInputManager::class.java, ReflectionHelpers.createNullProxy(ITvInputManager::class.java))
        Robolectric.setupContentProvider(TvProviderStub::class.java, TvContract.AUTHORITY)
        TvHost.install(context, TV_APP, "Live TV", "Player", IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme(ContentResolver.SCHEME_CONTENT)
            addDataAuthority(TvContract.AUTHORITY, null)
            // Only passthrough channel URIs (TvContract.buildChannelUriForPassthroughInput) open
            // the player.
            addDataPath("/passthrough", PatternMatcher.PATTERN_PREFIX)
        })
    }
}
