/*
 * Content type function that gives every item the same null type.
 */
package com.calrerel.tvlauncher.ui

private object HiddenAppsNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
