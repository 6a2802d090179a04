/*
 * Holds a session's ratio, length in minutes and progress, and derives how many inhale-exhale
 * rounds fit into that length.
 */
package com.veltaria.android.pranayama

class Session {
    var ratio : PredefinedRatio = PredefinedRatio.i4e4
    set(value) {
        field = value
        calculateRoundsCount()
    }

    var breatheActionNumber: Int  = 0
    val breathActions : Array<BreathAction> = arrayOf(BreathAction.INHALE, BreathAction.EXHALE)

    val breatheAction: BreathAction
        get() = breathActions[breatheActionNumber]

    val inhaleTime
        get() = ratio.toBreathingRatio().inhaleTime

    val exhaleTime
        get() = ratio.toBreathingRatio().exhaleTime

    var round : Int = 0
    var roundsCount = 0
        private set

    var time : Int = 1
    set(value) {
        field = value
        calculateRoundsCount()
    }

    private fun calculateRoundsCount() {
        // Integer division drops a partial round: 1 minute at 4:4 gives 60000 / 8000 = 7. Only the
        // two setters call this, so roundsCount stays 0 until one of them is assigned.
        roundsCount = time * 60000 / (inhaleTime + exhaleTime).toInt()
    }
}
