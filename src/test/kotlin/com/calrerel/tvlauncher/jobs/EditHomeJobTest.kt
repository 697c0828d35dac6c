/*
 * Drives the Edit home screen and the view model's row calls, then reads the stored profile to
 * check the user rows and favourites. The first test adds, renames, moves and deletes rows, picks
 * and reorders favourite apps, and then resets. The second seeds four user rows and checks the
 * Free limit of three.
 */
package com.calrerel.tvlauncher.jobs

import com.calrerel.tvlauncher.model.AppRow
import com.calrerel.tvlauncher.start.TvHost
import org.junit.Assert.assertEquals
import org.junit.Test

class EditHomeJobTest : LauncherJobTest() {
    /**
     * Pairs each user row's title with its app packages. Rows with a systemKind are filtered out,
     * so built-in rows never enter these comparisons.
     */
    private fun userRows() = stored().categories.filter { it.systemKind == null }.map { it.title to it.appPackages }

    @Test
    fun editsRowsAndTheirAppsThenResets() {
        start()
        select("Edit home")
        repeat(3) { reach("Add row"); select("Add row") }
        // Free has three rows: the tile that added them now sends to Pro.
        reach("Activate Pro")
        select("Activate Pro")
        waitFor("TV Launcher Pro")
        TvHost.press("BACK")
        select("Rename row")
        TvHost.press("MOVE_END")
        TvHost.type(" for kids")
        select("Save")
        select("Move down")
        select("Delete row")
        // Two rows remain, the renamed one first, and neither has any apps yet.
        assertEquals(listOf("MY APPS FOR KIDS" to emptyList<String>(), "MY APPS" to emptyList()), userRows())
        select("Edit apps")
        select("Music")
        select("News")
        select("DONE (2)")
        select("Reorder apps")
        select("RIGHT →")
        select("DONE")
        // Music was picked before News, and the single RIGHT move swapped them, so News comes
        // first.
        assertEquals(listOf(NEWS, MUSIC), stored().favouritePackages)
        reach("Reset home layout")
        select("Reset home layout")
        assertEquals(emptyList<Any>(), userRows())
        assertEquals(emptyList<String>(), stored().favouritePackages)
    }

    @Test
    fun onFreeRowsPastTheThirdAreLockedAndKeptLast() {
        // Adds one row for each letter A, B, C and D. With no user rows in the defaults, A to C
        // fit within Free's three and D is the locked fourth.
        seed { it.copy(categories = it.categories + "ABCD".map { c -> AppRow(id = "$c", title = "$c") }) }
        start()
        model().createRow("More")
        waitFor("Free includes up to three user categories. Activate Pro for more.")
        model().renameRow("D", "Kids")
        waitFor("Free includes up to three user categories. Activate Pro to edit this category.")
        model().moveRow("A", 5)
        TvHost.idle(300)
        // Asking for position 5 puts A after B and C but not past the locked D, which stays last.
        assertEquals(listOf("B", "C", "A", "D"), userRows().map { it.first })
    }
}
