/*
 * Durations for one breath cycle: inhale, first hold, exhale, second hold, plus edge pauses.
 */
package com.veltaria.android.pranayama

data class BreathRatio(
    val inhaleTime: Long,
    val inhaleEdgePauses: EdgePauses = EdgePauses(),
    val firstHoldTime: Long = 0,
    val exhaleTime: Long,
    val exhaleEdgePauses: EdgePauses = EdgePauses(),
    val secondHoldTime: Long = 0
)
