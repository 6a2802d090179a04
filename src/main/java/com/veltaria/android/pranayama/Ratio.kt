/*
 * Maps each predefined ratio to a display label and to its millisecond timings. It also derives,
 * from a BreathRatio, the part of each phase left after its edge pauses.
 */
package com.veltaria.android.pranayama

fun PredefinedRatio.toNameString() =
    when(this) {
        PredefinedRatio.i2e3 -> "2:3"
        PredefinedRatio.i4e4 -> "4:4"
        PredefinedRatio.i4e6 -> "4:6"
        PredefinedRatio.i5e5 -> "5:5"
        PredefinedRatio.i6e6 -> "6:6"
        PredefinedRatio.i5e7 -> "5:7"
    }

/**
 * Times are in milliseconds. Edge pauses are a tenth of their phase except in i5e7, where the
 * inhale ends with 700 and the exhale uses 600 on each side.
 */
fun PredefinedRatio.toBreathingRatio() =
    when(this) {
        PredefinedRatio.i2e3 -> {
            BreathRatio(
                inhaleTime = 2000,
                inhaleEdgePauses = EdgePauses(200, 200),
                exhaleTime = 3000,
                exhaleEdgePauses = EdgePauses(300, 300)
            )
        }
        PredefinedRatio.i4e4 -> {
            BreathRatio(
                inhaleTime = 4000,
                inhaleEdgePauses = EdgePauses(400, 400),
                exhaleTime = 4000,
                exhaleEdgePauses = EdgePauses(400, 400)
            )
        }
        PredefinedRatio.i4e6 -> {
            BreathRatio(
                inhaleTime = 4000,
                inhaleEdgePauses = EdgePauses(400, 400),
                exhaleTime = 6000,
                exhaleEdgePauses = EdgePauses(600, 600)
            )
        }
        PredefinedRatio.i5e5 -> {
            BreathRatio(
                inhaleTime = 5000,
                inhaleEdgePauses = EdgePauses(500, 500),
                exhaleTime = 5000,
                exhaleEdgePauses = EdgePauses(500, 500)
            )
        }
        PredefinedRatio.i5e7 -> {
            BreathRatio(
                inhaleTime = 5000,
                inhaleEdgePauses = EdgePauses(500, 700),
                exhaleTime = 7000,
                exhaleEdgePauses = EdgePauses(600, 600)
            )
        }
        PredefinedRatio.i6e6 -> {
            BreathRatio(
                inhaleTime = 6000,
                inhaleEdgePauses = EdgePauses(600, 600),
                exhaleTime = 6000,
                exhaleEdgePauses = EdgePauses(600, 600)
            )
        }
    }

/**
 * Phase time minus both edge pauses: for the i2e3 inhale, 2000 - 200 - 200 = 1600 ms; for i5e7,
 * 5000 - 500 - 700 = 3800.
 */
fun BreathRatio.getExpansionTime() =
    inhaleTime - inhaleEdgePauses.startPauseTime - inhaleEdgePauses.endPauseTime

/**
 * Same calculation for the exhale: i4e6 gives 6000 - 600 - 600 = 4800 ms.
 */
fun BreathRatio.getDecreaseTime() =
    exhaleTime - exhaleEdgePauses.startPauseTime - exhaleEdgePauses.endPauseTime
