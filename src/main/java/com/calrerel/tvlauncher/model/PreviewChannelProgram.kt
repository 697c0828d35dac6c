/*
 * Data holder for one program's title plus optional poster and deep-link URIs.
 */
package com.calrerel.tvlauncher.model

data class PreviewChannelProgram(val title: String, val posterUri: String?, val deepLinkUri: String?)
