/*
 * Declares the callbacks a breathing session sends out: start, stop and pause, round and
 * breath-action progress, timer ticks and whole-session updates.
 */
package com.veltaria.android.pranayama

interface SessionListener {
    fun onSessionStarted()
    fun onSessionStopped()
    fun onSessionPaused()

    fun onRoundUpdate(round: Int, roundsCount:Int)
    fun onBreathActionUpdate(ratio: PredefinedRatio, action: BreathAction)
    fun onTickUpdate(time: Long, isLast:Boolean)

    fun onSessionUpdate(session: Session)
}
