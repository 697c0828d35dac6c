/*
 * A serializable enum of three style values, encoded by kotlinx.serialization.
 */
package com.calrerel.tvlauncher.model

import kotlinx.serialization.Serializable

@Serializable
enum class FocusStyle { TINT, OUTLINE, UNDERLINE }
