/*
 * Supplies a key function that returns null for every item.
 */
package com.calrerel.tvlauncher.ui

private object GridHomeNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
