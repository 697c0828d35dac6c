/*
 * Two categories a license failure can fall into: transient or permanent.
 */
package com.calrerel.tvlauncher.data

enum class LicenseFailureClassification {
    TRANSIENT,
    PERMANENT,
}
