/*
 * Wraps resetHomeLayout as a private function object that maps one LauncherProfile to another.
 */
package com.calrerel.tvlauncher.ui

import com.calrerel.tvlauncher.model.LauncherProfile

private object ResetActiveHomeLayout : (LauncherProfile) -> LauncherProfile {
    override fun invoke(profile: LauncherProfile): LauncherProfile = resetHomeLayout(profile)
}
