/*
 * Maps any item to null, as a shared (Any) -> Nothing? function object.
 */
package com.calrerel.tvlauncher.ui

object NoContentType : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
