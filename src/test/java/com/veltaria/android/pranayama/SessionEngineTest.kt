/*
 * Checks the shared engine on its own, with no screen. A recorder taking both the listener and the
 * user-interface callbacks traces a one-minute session tick by tick. Further tests check pause and
 * resume timing, what stopping records to daily usage and the tracker, and how many rounds a
 * session holds. The engine is released after each test, since the same instance serves every
 * test.
 */
package com.veltaria.android.pranayama

import com.veltaria.android.Host
import com.veltaria.android.recordTracking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionEngineTest {
    private val app = Host.app()
    private val tracker = app.recordTracking()
    private val pranayama = app.pranayama

    /**
     * Keeps every callback as a string in arrival order, so whole sequences can be compared.
     */
    private class Recorder : SessionListener, PranayamaImpl.UserInterface {
        val calls = mutableListOf<String>()
        override fun onSessionStarted() { calls += "started" }
        override fun onSessionStopped() { calls += "stopped" }
        override fun onSessionPaused() { calls += "paused" }
        override fun onRoundUpdate(round: Int, roundsCount: Int) { calls += "round $round/$roundsCount" }
        override fun onBreathActionUpdate(ratio: PredefinedRatio, action: BreathAction) { calls += "$ratio $action" }
        override fun onTickUpdate(time: Long, isLast: Boolean) { calls += if (isLast) "$time last" else "$time" }
        override fun onSessionUpdate(session: Session) {}
        override fun decreaseCommonTimer() { calls += "tick" }
        override fun onSessionPause() { calls += "ui pause" }
        override fun onSessionEnd() { calls += "ui end" }
    }

    @After
    fun release() = Host.releaseEngine()

    @Test
    fun oneMinuteAt4to6RunsSixRoundsOfEverySecondAndStopsByItself() {
        val recorder = Recorder()
        pranayama.setSessionRatio(PredefinedRatio.i4e6)
        pranayama.setSessionTime(1)
        pranayama.addCallbacks(recorder)
        pranayama.setUserInterface(recorder)

        pranayama.start()
        Host.pass(61_000)

        // One round as the test expects it: four counted seconds of inhale, then six of exhale,
        // with each phase's last count flagged. At 10 s a round, 60 s holds 6 rounds.
        val round = listOf("i4e6 INHALE", "1", "2", "3", "4 last", "i4e6 EXHALE", "1", "2", "3", "4", "5", "6 last")
        // Round updates and ticks are left out so the phase sequence can be compared on its own.
        val phases = recorder.calls.filter { !it.startsWith("round") && it != "tick" }
        assertEquals(List(6) { round }.flatten(), phases.filter { it != "started" }.dropLast(2))
        // The first action is announced before the started callback.
        assertEquals(listOf("i4e6 INHALE", "started"), phases.take(2))
        assertEquals(listOf("stopped", "ui end"), phases.takeLast(2))
        // Round updates run from 0 to 5 out of 6; each may repeat, hence distinct.
        assertEquals((0..5).map { "round $it/6" }, recorder.calls.filter { it.startsWith("round") }.distinct())
        assertFalse(pranayama.isStarted())
    }

    @Test
    fun pauseBanksTheElapsedTimeAndResumeGoesOnFromIt() {
        pranayama.setSessionTime(5)
        pranayama.start()
        Host.pass(3_000)
        pranayama.pause()
        // Elapsed time freezes at pause: 3,000 ms before and after 10 s of pause, then 3,000 +
        // 2,000 = 5,000 ms after 2 s more of running.
        assertEquals(3_000, pranayama.currentSessionTime)
        Host.pass(10_000)
        assertEquals(3_000, pranayama.currentSessionTime)
        pranayama.resume()
        Host.pass(2_000)
        assertEquals(5_000, pranayama.currentSessionTime)
    }

    @Test
    fun stopRecordsRoundedMinutesAndReportsCompletedFromOneMinute() {
        pranayama.setSessionRatio(PredefinedRatio.i5e5)
        pranayama.setSessionTime(2)
        pranayama.start()
        // A run stopped at 54 s records 0 minutes and sends no events. One stopped at 55 s records
        // 1 minute and sends Completed with its parameters, followed by the daily total event.
        Host.pass(54_000)
        pranayama.stop()
        assertEquals(0, app.appDailyUsageTracker.today().totalMinutes)
        assertTrue(tracker.eventNames().isEmpty())

        pranayama.muteSound()
        pranayama.unMuteSound()
        pranayama.start()
        Host.pass(55_000)
        pranayama.stop()
        assertEquals(1, app.appDailyUsageTracker.today().totalMinutes)
        assertEquals(listOf("Completed", "Breathed 1min today"), tracker.eventNames())
        val params = tracker.params("Completed")
        assertEquals(mapOf("ratio" to "5:5", "time" to "1", "sound" to "0", "ball" to "0"), params.filterKeys { it in listOf("ratio", "time", "sound", "ball") })
        assertEquals(setOf("finish_time_hour", "app_in_background"), params.keys - listOf("ratio", "time", "sound", "ball"))

        // A 30 s run sends no Completed event but repeats the daily total event.
        pranayama.start()
        Host.pass(30_000)
        pranayama.stop()
        assertEquals(listOf("Completed", "Breathed 1min today", "Breathed 1min today"), tracker.eventNames())
    }

    @Test
    fun roundsAreTheWholeBreathsThatFitTheMinutes() {
        fun rounds(ratio: PredefinedRatio, minutes: Int) = Session().apply { this.ratio = ratio; time = minutes }.roundsCount
        // i4e6 over 5 minutes gives 30 rounds: 300 s at the 10 s per round seen in the first test.
        assertEquals(30, rounds(PredefinedRatio.i4e6, 5))
        assertEquals(12, rounds(PredefinedRatio.i2e3, 1))
        assertEquals(10, rounds(PredefinedRatio.i5e7, 2))
    }
}
