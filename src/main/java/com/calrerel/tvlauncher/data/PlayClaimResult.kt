/*
 * Pairs an activation code with the TvLicenseStatus returned with it from a Play claim.
 */
package com.calrerel.tvlauncher.data

data class PlayClaimResult(
    val activationCode: String,
    val licenseStatus: TvLicenseStatus,
)
