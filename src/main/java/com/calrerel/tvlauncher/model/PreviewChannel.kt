/*
 * Data holder pairing a channel title and package name with its programs.
 */
package com.calrerel.tvlauncher.model

data class PreviewChannel(
  val title: String,
  val packageName: String,
  val programs: List<PreviewChannelProgram>,
)
