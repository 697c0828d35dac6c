package com.calrerel.tvlauncher.ui

/** Gives every item the null content type after reading it from the list. */
private class IndexedItemContentType(
    private val items: List<String>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The read still throws for an index outside the list, even though the result is always
        // null.
        items[index]
        return null
    }
}
