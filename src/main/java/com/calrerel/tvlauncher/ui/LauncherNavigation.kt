/*
 * Keeps an immutable screen plus back stack: navigate pushes the current screen, back pops it, and
 * reaching home clears the stack.
 */
package com.calrerel.tvlauncher.ui

internal data class LauncherNavigation<T>(
    val screen: T,
    val history: List<T> = emptyList(),
) {
    fun navigate(target: T, home: T): LauncherNavigation<T> {
        return when {
            target == screen -> this
            // Going home drops all history, so back from home stays home.
            target == home -> LauncherNavigation(screen = home)
            else -> LauncherNavigation(screen = target, history = history + screen)
        }
    }

    fun back(home: T): LauncherNavigation<T> {
        if (history.isEmpty()) {
            return LauncherNavigation(screen = home)
        }

        return LauncherNavigation(
            screen = history.last(),
            history = history.dropLast(1),
        )
    }
}
