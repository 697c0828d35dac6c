/*
 * Reads a row's id through a single private accessor function.
 */
package com.calrerel.tvlauncher.ui

import com.calrerel.tvlauncher.model.AppRow

private object AppRowIdAccessor {
    fun get(row: AppRow): String = row.id
}
