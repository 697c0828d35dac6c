/*
 * Holds the launcher's serializable state: profiles, the active profile id and an onboarding flag.
 * activeProfile resolves that id, and sanitized returns a normalised copy with unique profiles and
 * rows, rebuilt system rows, a valid dock row and a valid active id.
 */
package com.calrerel.tvlauncher.model

import kotlinx.serialization.Serializable

@Serializable
data class LauncherConfiguration(
    val schemaVersion: Int = 1,
    val activeProfileId: String = "default",
    val profiles: List<LauncherProfile> = listOf(LauncherProfile(id = "default", name = "Home")),
    val onboardingComplete: Boolean = false,
) {
    /**
     * Falls back to the first profile on an unknown id; throws on an empty list, which sanitized
     * rules out by always keeping at least one profile.
     */
    fun activeProfile(): LauncherProfile =
        profiles.firstOrNull { it.id == activeProfileId } ?: profiles.first()

    // Drops duplicate profiles and rows, caps the profile count, rebuilds the system rows
    // and falls back to the favourites row when the dock row is missing or hidden.
    fun sanitized(): LauncherConfiguration {
        // distinctBy runs before take so the first copy of each id wins and duplicates do not use
        // up the cap; the default profile is added only if nothing remains.
        val safeProfiles = profiles
            .distinctBy { it.id }
            .take(MAX_PROFILES)
            .ifEmpty { listOf(LauncherProfile(id = "default", name = "Home")) }
            .map { profile ->
                val customRows = profile.categories
                    .filter { it.systemKind == null }
                    .filter { it.id.isNotBlank() && it.id !in setOf("favourites", "recent") }
                    .distinctBy { it.id }
                    .map { it.copy(appPackages = it.appPackages.distinct()) }
                // For example, a dock of "recent" with showRecent false, or one naming a hidden
                // custom row, becomes "favourites".
                val safeDockRowId = profile.appearance.dockRowId.takeIf {
                    it == "favourites" ||
                        (it == "recent" && profile.appearance.showRecent) ||
                        customRows.any { row -> row.id == it && !row.hidden }
                } ?: "favourites"
                // Categories become favourites, then recent, then custom rows in stored order,
                // with system rows filled from the deduplicated lists.
                profile.copy(
                    name = profile.name.ifBlank { "Profile" },
                    favouritePackages = profile.favouritePackages.distinct(),
                    hiddenPackages = profile.hiddenPackages.distinct(),
                    recentPackages = profile.recentPackages.distinct().take(MAX_RECENTS),
                    categories = listOf(
                        AppRow(
                            id = "favourites",
                            title = "FAVOURITES",
                            appPackages = profile.favouritePackages.distinct(),
                            systemKind = SystemRowKind.FAVOURITES,
                        ),
                        AppRow(
                            id = "recent",
                            title = "RECENT",
                            appPackages = profile.recentPackages.distinct().take(MAX_RECENTS),
                            systemKind = SystemRowKind.RECENT,
                        ),
                        *customRows.toTypedArray(),
                    ),
                    appearance = profile.appearance.copy(dockRowId = safeDockRowId),
                )
            }
        // Re-resolves the active id because the cap may have dropped the stored profile.
        val active = safeProfiles.firstOrNull { it.id == activeProfileId }?.id ?: safeProfiles.first().id
        return copy(schemaVersion = 1, activeProfileId = active, profiles = safeProfiles)
    }
}
