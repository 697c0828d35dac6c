/*
 * Maps every item to a null key, ignoring its argument.
 */
package com.calrerel.tvlauncher.ui

internal object NullItemKey : Function1<Any?, Any?> {
    override fun invoke(item: Any?) = null
}
