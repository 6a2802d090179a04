/*
 * Pauses at the start and end of a phase, each 500 by default.
 */
package com.veltaria.android.pranayama

data class EdgePauses(
    val startPauseTime: Long = 500,
    val endPauseTime: Long = 500
)
