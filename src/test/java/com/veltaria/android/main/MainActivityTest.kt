/*
 * Checks the main screen against the shared engine and a recording tracker. Launch applies the
 * saved settings, the start and reset buttons drive the session, a session ends by itself, menu
 * choices are saved and reach the engine, and a recreated screen leaves a running session alone.
 * Each test writes settings before building the activity, since onCreate reads them, and releases
 * the engine afterwards because it lasts for the whole run.
 */
package com.veltaria.android.main

import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.veltaria.android.Host
import com.veltaria.android.R
import com.veltaria.android.main.fragments.BallFragment
import com.veltaria.android.main.fragments.TimerFragment
import com.veltaria.android.pranayama.PranayamaImpl
import com.veltaria.android.pranayama.PredefinedRatio
import com.veltaria.android.recordTracking
import com.veltaria.android.soundservice.ISoundService
import com.veltaria.android.soundservice.SoundService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = Host.app()
    private val tracker = app.recordTracking()
    private val settings = app.appSettingRepo
    private val pranayama = app.pranayama

    /** Stands in the sound service's place to show what the engine asks of it. */
    private class SoundCalls : ISoundService {
        val calls = mutableListOf<String>()
        var reloads = 0
        override fun start() {}
        override fun pause() {}
        override fun stop() {}
        override fun onRatioChanged(ratio: PredefinedRatio) { reloads++ }
        override fun onLastExhale(exhaleLength: Long) {}
        override fun muteSound() { calls += "mute" }
        override fun unMuteSound() { calls += "unmute" }
        override fun isSoundWithSilence() = false
        override fun setSoundWithSilence(soundWithPause: Boolean) { calls += "with pause $soundWithPause" }
    }

    /**
     * Returns the controller so a test can pause, resume or recreate the screen; launch returns
     * just the activity.
     */
    private fun mainScreen() = Robolectric.buildActivity(MainActivity::class.java).setup()
    private fun launch() = mainScreen().get()
    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun MainActivity.guide() = supportFragmentManager.findFragmentById(R.id.breath_container)
    private fun MainActivity.menu(id: Int) = shadowOf(this).clickMenuItem(id)
    /**
     * Clicks the item at index in the latest dialog, which is the ratio or timer list just opened.
     */
    private fun choose(index: Int) = (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, index, 0)

    @After
    fun release() = Host.releaseEngine()

    @Test
    fun launchAppliesTheSavedSettingsShowsTheSavedGuideAndStartsTheSound() {
        settings.ratio = PredefinedRatio.i5e7
        settings.time = 3
        settings.mute = true
        settings.screen = 0
        val sound = SoundCalls().also { pranayama.setSoundService(it) }

        val activity = launch()
        assertEquals(PredefinedRatio.i5e7, pranayama.session.ratio)
        assertEquals(3, pranayama.session.time)
        // onCreate applies the saved mute once, and no other call reaches the sound service before
        // the first click.
        assertEquals(listOf("mute"), sound.calls)
        assertTrue(activity.guide() is BallFragment)
        // 3 minutes with nothing elapsed is 180 s, shown as 03:00.
        assertEquals("03:00", activity.text(R.id.session_time))
        assertEquals(SoundService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        // showScreen in onCreate reports nothing, so the one screen reported comes from onResume.
        assertEquals(listOf("Main screen"), tracker.screens)
    }

    @Test
    fun theButtonStartsPausesAndResumesAndResetStops() {
        val activity = launch()
        val button = activity.findViewById<Button>(R.id.start_button)
        button.performClick()
        assertTrue(pranayama.isStarted() && !pranayama.isPaused())
        assertEquals("Pause", button.text)
        Host.pass(2_000)
        // With no time saved in this test, 58 s left after 2 s means a one-minute session.
        assertEquals("00:58", activity.text(R.id.session_time))
        button.performClick()
        assertTrue(pranayama.isPaused())
        assertEquals("Resume", button.text)
        button.performClick()
        assertFalse(pranayama.isPaused())
        assertEquals("Pause", button.text)
        activity.findViewById<Button>(R.id.reset_button).performClick()
        assertFalse(pranayama.isStarted())
        assertEquals("Start", button.text)
        // Each click sends exactly one event, named for what it did.
        assertEquals(listOf("Start", "Pause", "Resume", "Reset"), tracker.eventNames())
    }

    @Test
    fun aOneMinuteSessionEndsByItselfAndShowsTheFullTimeAgain() {
        settings.time = 1
        // The first screen is paused and a second one opens and resumes. The first then resumes
        // again and so becomes the engine's UserInterface, which is the screen whose views must
        // update.
        val first = mainScreen().pause()
        launch() // a second main screen, as Info's set-up guide opens, then back to the first
        val activity = first.resume().get()
        activity.findViewById<Button>(R.id.start_button).performClick()
        Host.pass(30_000)
        assertEquals("00:30", activity.text(R.id.session_time))
        // After 61 s in total the session has stopped itself, and the remaining time shows the
        // full minute again.
        Host.pass(31_000)
        assertFalse(pranayama.isStarted())
        assertEquals("01:00", activity.text(R.id.session_time))
        assertEquals("Start", activity.text(R.id.start_button))
    }

    @Test
    fun ratioAndTimeChosenFromTheMenuAreSavedAndReachTheSession() {
        val activity = launch()
        // Opening the menu and letting 100 ms pass sends the Main menu event.
        activity.openOptionsMenu()
        Host.pass(100)
        activity.menu(R.id.menu_ratio)
        // The ordinal works as a list index because the dialog lists ratios in declaration order.
        choose(PredefinedRatio.i5e5.ordinal)
        assertEquals(PredefinedRatio.i5e5, settings.ratio)
        assertEquals(PredefinedRatio.i5e5, pranayama.session.ratio)
        activity.menu(R.id.menu_timer)
        // Index 4 is the fifth item, which is 5 minutes.
        choose(4)
        assertEquals(5, settings.time)
        assertEquals(5, pranayama.session.time)
        assertEquals("05:00", activity.text(R.id.session_time))
        assertEquals(listOf("Main menu", "Ratio menu", "Set ratio value", "Timer menu", "Ser timer value"), tracker.eventNames())
        assertEquals(mapOf("ratio" to "5:5"), tracker.params("Set ratio value"))
        assertEquals(mapOf("time" to "5"), tracker.params("Ser timer value"))
    }

    @Test
    fun soundTogglesAreSavedAndReachTheEngine() {
        val sound = SoundCalls().also { pranayama.setSoundService(it) }
        val screen = mainScreen()
        val activity = screen.get()
        // The first toggle unmutes, so mute was true at launch and onCreate's first call to the
        // sound service was mute.
        activity.menu(R.id.menu_sound)
        assertFalse(settings.mute)
        activity.menu(R.id.menu_sound)
        assertTrue(settings.mute)
        // The silence option goes to the engine and its sound service, not to the repo.
        activity.menu(R.id.menu_sound_with_pause)
        assertTrue(pranayama.isSoundWithPause())
        activity.findViewById<Button>(R.id.start_button).performClick()
        Host.pass(2_500)
        val reloads = sound.reloads
        ShadowChoreographer.setPaused(false) // recreate() waits for the new screen's first frame
        screen.recreate() // a turn of the device leaves the running session's sound where it is
        // No reload happens, because the recreated screen's onCreate skips setSessionRatio while a
        // session is running.
        assertEquals(reloads, sound.reloads)
        // Only the new screen's guide is left listening to the engine.
        assertEquals(listOf(screen.get().guide()), PranayamaImpl.instance.sessionListeners.toList())
        assertEquals(listOf("mute", "unmute", "mute", "with pause true"), sound.calls)
        // The silence toggle sends no event.
        assertEquals(listOf("Turn on sound", "Turn off sound", "Start"), tracker.eventNames())
    }

    @Test
    fun theScreenToggleSwapsTheGuideAndIsSaved() {
        settings.screen = 0
        val activity = launch()
        activity.menu(R.id.menu_ball_screen)
        assertTrue(activity.guide() is TimerFragment)
        assertEquals(1, settings.screen)
        activity.menu(R.id.menu_ball_screen)
        assertTrue(activity.guide() is BallFragment)
        assertEquals(0, settings.screen)
        // onResume reports Main screen, and each toggle reports the guide it switched to: 1 as
        // Sound screen and 0 as Ball screen.
        assertEquals(listOf("Main screen", "Sound screen", "Ball screen"), tracker.screens)
    }
}
