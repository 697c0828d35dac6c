package com.calrerel.tvlauncher.ui

// Maps a lazy-list index to the content type of the item at that position.
class ItemContentTypeLambda(
    val contentType: (Any?) -> Any?,
    val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException when index is outside the items list.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
