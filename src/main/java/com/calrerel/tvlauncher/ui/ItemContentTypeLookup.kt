/*
 * Turns a per-item content-type function into a nullable lookup by index.
 */
package com.calrerel.tvlauncher.ui

private class ItemContentTypeLookup(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
