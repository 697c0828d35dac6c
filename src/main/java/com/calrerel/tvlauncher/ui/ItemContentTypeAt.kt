/*
 * Looks up items[index] and returns its content type; out-of-range indices throw.
 */
package com.calrerel.tvlauncher.ui

class ItemContentTypeAt(
    private val items: List<Any>,
    private val contentType: (Any) -> Any?
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
