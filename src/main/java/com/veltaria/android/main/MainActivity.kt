/*
 * Runs the breathing screen on top of the one engine the app holds. onCreate takes the settings
 * repo, tracker and engine from TbaApp, copies the saved ratio, time and mute into the engine only
 * while no session is started, puts the saved guide fragment in place and starts SoundService.
 * onResume makes this activity the engine's UserInterface, and the engine's callbacks refresh the
 * button label and the remaining time. Each menu choice is saved to the repo first, then applied
 * to the engine or guide, then reported to the tracker.
 */
package com.veltaria.android.main

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.veltaria.android.R
import com.veltaria.android.app.TbaApp
import com.veltaria.android.app.repo.AppSettingRepo
import com.veltaria.android.info.InfoActivity
import com.veltaria.android.main.fragments.BallFragment
import com.veltaria.android.main.fragments.TimerFragment
import com.veltaria.android.pranayama.PranayamaImpl
import com.veltaria.android.pranayama.PredefinedRatio
import com.veltaria.android.pranayama.toNameString
import com.veltaria.android.soundservice.SoundService
import com.veltaria.android.tracker.Events
import com.veltaria.android.tracker.Param
import com.veltaria.android.tracker.TbaTracker

/**
 * Breathing screen: shows the saved guide, the session's remaining time and its controls, and
 * applies the saved settings to the shared session when none is started.
 */
class MainActivity : AppCompatActivity(), PranayamaImpl.UserInterface {

    /**
     * Set in onCreate from TbaApp and read by every other method, so none may be used before
     * onCreate runs.
     */
    private lateinit var appSettingRepo: AppSettingRepo
    private lateinit var tracker: TbaTracker
    private lateinit var pranayama: PranayamaImpl

    private lateinit var sessionTimeView: TextView
    private lateinit var startButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val app = application as TbaApp
        appSettingRepo = app.appSettingRepo
        tracker = app.appTracker
        pranayama = app.pranayama

        sessionTimeView = findViewById(R.id.session_time)
        startButton = findViewById(R.id.start_button)
        startButton.setOnClickListener { onStartClick() }
        findViewById<Button>(R.id.reset_button).setOnClickListener { onResetClick() }

        // Skipped while a session runs, so recreating this screen, as on a device turn, does not
        // reset the running session's ratio, length or sound.
        if (!pranayama.isStarted()) {
            pranayama.setSessionRatio(appSettingRepo.ratio)
            pranayama.setSessionTime(appSettingRepo.time)
            if (appSettingRepo.mute) pranayama.muteSound() else pranayama.unMuteSound()
        }
        showScreen(appSettingRepo.screen)

        startService(Intent(this, SoundService::class.java))
    }

    override fun onResume() {
        super.onResume()
        // Attached here rather than in onCreate, so when two main screens exist the engine reports
        // to the one resumed last; updateControls then catches up on anything missed while this
        // screen was paused.
        pranayama.setUserInterface(this)
        updateControls()
        tracker.trackScreen(Events.Main.showScreen)
    }

    /**
     * Not started starts, paused resumes, running pauses; updateControls checks the same
     * conditions in the same order, so the label names what the next click will do.
     */
    private fun onStartClick() {
        when {
            !pranayama.isStarted() -> {
                pranayama.start()
                tracker.trackEvent(Events.BreathingPractice.start)
            }
            pranayama.isPaused() -> {
                pranayama.resume()
                tracker.trackEvent(Events.BreathingPractice.resume)
            }
            else -> {
                pranayama.pause()
                tracker.trackEvent(Events.BreathingPractice.pause)
            }
        }
        updateControls()
    }

    /**
     * Does nothing when no session exists, so no Reset event is sent. This method does not set the
     * label; it changes back to Start through the engine's callbacks.
     */
    private fun onResetClick() {
        if (pranayama.isStarted()) {
            pranayama.stop()
            tracker.trackEvent(Events.BreathingPractice.reset)
        }
    }

    /**
     * Screen 0 gives the ball guide and any other value gives the timer guide; commitNow attaches
     * the fragment before this returns, and replace leaves only one guide in the container.
     */
    private fun showScreen(screen: Int) {
        val fragment: Fragment = if (screen == 0) BallFragment() else TimerFragment()
        supportFragmentManager.beginTransaction().replace(R.id.breath_container, fragment).commitNow()
    }

    private fun updateControls() {
        startButton.setText(
            when {
                !pranayama.isStarted() -> R.string.start
                pranayama.isPaused() -> R.string.resume
                else -> R.string.pause
            }
        )
        decreaseCommonTimer()
    }

    override fun decreaseCommonTimer() {
        // Session time is in minutes and elapsed time in milliseconds: a one-minute session 2,000
        // ms in gives 60,000 - 2,000 = 58,000 ms, so 58 s, shown as 0 minutes and 58 seconds.
        // coerceAtLeast keeps an overrun at zero instead of a negative time.
        val remaining = (pranayama.session.time * 60000L - pranayama.currentSessionTime).coerceAtLeast(0) / 1000
        sessionTimeView.text = getString(R.string.remaining_time, remaining / 60, remaining % 60)
    }

    override fun onSessionPause() {
        updateControls()
    }

    override fun onSessionEnd() {
        updateControls()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onMenuOpened(featureId: Int, menu: Menu?): Boolean {
        tracker.trackEvent(Events.Settings.showMainMenu)
        return super.onMenuOpened(featureId, menu)
    }

    /**
     * Runs before each showing of the menu, so the checks follow state changed elsewhere. Sound is
     * checked when not muted, and the silence option is read from the engine because the repo does
     * not hold it.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(R.id.menu_sound).isChecked = !appSettingRepo.mute
        menu.findItem(R.id.menu_sound_with_pause).isChecked = pranayama.isSoundWithPause()
        menu.findItem(R.id.menu_ball_screen).isChecked = appSettingRepo.screen == 0
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_ratio -> showRatioMenu()
            R.id.menu_timer -> showTimerMenu()
            R.id.menu_sound -> setMute(!appSettingRepo.mute)
            R.id.menu_sound_with_pause -> pranayama.setSoundWithPause(!pranayama.isSoundWithPause())
            R.id.menu_ball_screen -> setScreen(if (appSettingRepo.screen == 0) 1 else 0)
            R.id.menu_info -> startActivity(Intent(this, InfoActivity::class.java))
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun showRatioMenu() {
        tracker.trackEvent(Events.Settings.showRatioMenu)
        // The dialog lists the ratios in declaration order, so the clicked index picks the same
        // entry from this array.
        val ratios = PredefinedRatio.values()
        AlertDialog.Builder(this)
            .setTitle(R.string.menu_ratio)
            .setItems(ratios.map { it.toNameString() }.toTypedArray()) { _, which -> setRatio(ratios[which]) }
            .show()
    }

    private fun setRatio(ratio: PredefinedRatio) {
        appSettingRepo.ratio = ratio
        pranayama.setSessionRatio(ratio)
        tracker.trackEvent(Events.Settings.setRatioValue, arrayOf(Param(Events.Settings.paramRatio, ratio.toNameString())))
    }

    private fun showTimerMenu() {
        tracker.trackEvent(Events.Settings.showTimerMenu)
        // Index which maps to which + 1 minutes; for example, the fifth item, index 4, sets 5
        // minutes.
        val minutes = (1..TIMER_MAX_MINUTES).toList()
        AlertDialog.Builder(this)
            .setTitle(R.string.menu_timer)
            .setItems(minutes.map { getString(R.string.minutes, it) }.toTypedArray()) { _, which -> setTime(minutes[which]) }
            .show()
    }

    private fun setTime(minutes: Int) {
        appSettingRepo.time = minutes
        pranayama.setSessionTime(minutes)
        // Refreshes the remaining time at once, since that time is derived from the session
        // length.
        updateControls()
        tracker.trackEvent(Events.Settings.setTimerValue, arrayOf(Param(Events.Settings.paramTimer, minutes.toString())))
    }

    private fun setMute(mute: Boolean) {
        appSettingRepo.mute = mute
        if (mute) {
            pranayama.muteSound()
            tracker.trackEvent(Events.Settings.turnSoundOff)
        } else {
            pranayama.unMuteSound()
            tracker.trackEvent(Events.Settings.turnSoundOn)
        }
    }

    private fun setScreen(screen: Int) {
        appSettingRepo.screen = screen
        showScreen(screen)
        tracker.trackScreen(if (screen == 0) Events.Main.showBallScreen else Events.Main.showSoundScreen)
    }

    companion object {
        private const val TIMER_MAX_MINUTES = 30
    }
}
