/*
 * Runs a timed breathing session through a single shared instance. start resets the round and
 * breath counters, then chains one CountDownTimer per inhale or exhale, each lasting that action's
 * time from the Session's ratio. Each timer reports whole elapsed seconds to the registered
 * SessionListeners. When a timer finishes, it advances the breath index, then the round, until the
 * last round ends in stop. A Handler loop asks the UserInterface to count down once per second
 * while running. Elapsed time is split between an accumulated total and the running segment so it
 * survives pause and resume, and stop turns it into minutes for usage and analytics.
 */
package com.veltaria.android.pranayama

import android.os.CountDownTimer
import android.os.Handler
import com.veltaria.android.app.TbaApp
import com.veltaria.android.app.repo.AppSettingRepo
import com.veltaria.android.soundservice.ISoundService
import com.veltaria.android.tracker.Events
import com.veltaria.android.tracker.Param
import com.veltaria.android.tracker.Tracker
import com.veltaria.android.tracker.UserProperties
import com.veltaria.android.usage.DailyUsageTracker
import com.veltaria.android.utils.toOneOrZero
import timber.log.Timber
import java.util.Calendar

class PranayamaImpl private constructor() : Pranayama {
    private val TAG: String = "PranayamaImpl"
    override var session = Session()

    private var soundService: ISoundService? = null
    private var userInterface: UserInterface? = null

    private var timer: CountDownTimer? = null

    /**
     * Start of the current running segment in epoch milliseconds, or 0 while paused or stopped;
     * finishedTimeBeforeResume holds the total of the segments already ended.
     */
    var startedTime: Long = 0
    var finishedTimeBeforeResume: Long = 0
    /**
     * Length of the action timer in progress, in milliseconds, as returned by
     * getCurrentActionTime.
     */
    private var currentBreatheTime = 6L

    /**
     * Set by resume so that sound restarts only at the next inhale rather than partway through an
     * action; startTimer clears it.
     */
    private var needResumeSoundOnNextInhale = false

    var sessionListeners: MutableSet< SessionListener> = HashSet()

    private var roundNumber : Int = 0
    /**
     * Copies the value into the session. On reaching the last round, it hands the sound service
     * one full round's length (inhale plus exhale) before notifying listeners.
     */
    private fun setRoundNumber(value: Int) {
        roundNumber = value
        session.round = roundNumber
        if(roundNumber == session.roundsCount - 1)
            soundService?.onLastExhale(session.exhaleTime + session.inhaleTime)

        Timber.tag(TAG).d("setRoundNumber: $value")
        sessionListeners.forEach {
            it.onRoundUpdate(value, session.roundsCount)
        }
    }
    private var breatheNumber : Int = 0
    private fun setBreatheNumber(value: Int) {
        Timber.tag(TAG).d("setBreatheNumber: $value")
        breatheNumber = value
        session.breatheActionNumber = breatheNumber
    }

    override val currentSessionTime: Long
        get() {
            // While paused or stopped, startedTime is 0, so only the accumulated total counts.
            val currentTime = if (startedTime > 0) {
                System.currentTimeMillis() - startedTime
            } else {
                0
            }
            return finishedTimeBeforeResume + currentTime
        }

    private var isStarted = false
    private var isPaused = false
    /**
     * Kept so that a sound service attached later is muted as well; see setSoundService.
     */
    private var needMute = false
    private var isSoundWithPause = false

    override fun isStarted() = isStarted
    override fun isPaused() = isPaused
    override fun isSoundWithPause() = isSoundWithPause
    override fun setSoundWithPause(value: Boolean) {isSoundWithPause = value
        soundService?.setSoundWithSilence(value)
    }

    private fun reset() {
        setRoundNumber(0)
        setBreatheNumber(0)
    }

    private val userInterfaceHandler = Handler()
    /**
     * Reposts itself every second. The state check ends the loop after pause or stop even if a
     * post was already queued.
     */
    private val userInterfaceRunnable = object : Runnable {
        override fun run() {
            if(isStarted() && !isPaused()) {
                userInterface?.decreaseCommonTimer()
                userInterfaceHandler.postDelayed(this, 1000L)
            }
        }
    }

    override fun start() {
        isStarted = true
        isPaused = false
        userInterfaceHandler.postDelayed(userInterfaceRunnable, 1000)
        // Resetting puts the breath index at 0, so the first timer started here is the inhale.
        reset()
        startTimer()
        soundService?.start()
        startedTime = System.currentTimeMillis()

        sessionListeners.forEach {
            it.onSessionStarted()
        }
    }

    override fun stop() {
        // Rounds to whole minutes with 55 seconds as the cutoff: 295000 ms plus 5000 gives 300000,
        // which is 5 minutes, while 294999 ms gives 4.
        val completedTime = ((currentSessionTime  + 5000) / 60000L).toInt()
        Timber.d("stop() currentSessionTime=$currentSessionTime completedTime=$completedTime")
        finishedTimeBeforeResume = 0
        startedTime = 0
        setRoundNumber(0)

        userInterfaceHandler.removeCallbacks(userInterfaceRunnable)
        isStarted = false
        timer?.cancel()
        reset()
        soundService?.stop()

        sessionListeners.forEach { it.onSessionStopped() }
        userInterface?.onSessionEnd()

        // The session is added before today's total is read below, so that total already includes
        // it.
        dailyUsageTracker.add(completedTime)
        val params = arrayOf(
            Param(Events.BreathingPractice.Params.paramRatio, session.ratio.toNameString()),
            Param(Events.BreathingPractice.Params.paramTime, completedTime.toString()),
            Param(Events.BreathingPractice.Params.paramSound, needMute.toOneOrZero().toString()),
            Param(Events.BreathingPractice.Params.paramFinishTimeHour, Calendar.getInstance().get(Calendar.HOUR_OF_DAY).toString()),
            Param(Events.BreathingPractice.Params.paramAppInBackground, TbaApp.inBackground.toOneOrZero().toString()),
            Param(Events.BreathingPractice.Params.paramBall, (appSettings.screen == 0).toOneOrZero().toString())
        )
        // A session shorter than 55 seconds gives 0 minutes and sends no completion event.
        if (completedTime > 0) {
            tracker.trackEvent(Events.BreathingPractice.completed, params)
        }

        val totalMinutes = dailyUsageTracker.today().totalMinutes
        if(totalMinutes > 0)
            tracker.trackEvent(
                Events.BreathingPractice.breathedMinToday(totalMinutes),
                params
            )
    }

    override fun pause() {
        // Closes the running segment into the accumulated total; relies on startedTime having been
        // set by start or resume.
        finishedTimeBeforeResume += System.currentTimeMillis() - startedTime
        startedTime = 0

        userInterfaceHandler.removeCallbacks(userInterfaceRunnable)
        isPaused = true
        timer?.cancel()

        if(sessionListeners.size > 0) {
            sessionListeners.forEach {
                it.onSessionPaused()
            }
        }
        userInterface?.onSessionPause()

        soundService?.stop()

    }

    override fun resume() {
        userInterfaceHandler.postDelayed(userInterfaceRunnable, 1000)
        isPaused = false
        needResumeSoundOnNextInhale = true // resume sound on next inhale
        startedTime = System.currentTimeMillis()
        // startTimer builds a fresh timer from getCurrentActionTime, so the interrupted inhale or
        // exhale restarts from its full length.
        startTimer()
    }

    override fun addCallbacks(callbacks: SessionListener) {
        sessionListeners.add(callbacks)
    }

    override fun removeCallbacks(callbacks: SessionListener?) {
        sessionListeners.remove(callbacks)
    }

    override fun setUserInterface(userInterface: UserInterface?) {
        this.userInterface = userInterface
    }

    override fun setSoundService(soundService: ISoundService?) {
        // Replays the stored mute state and the current ratio onto the newly attached service, so
        // settings made before it was attached still apply.
        this.soundService = soundService

        if (this.needMute)
            this.soundService?.muteSound()

        this.soundService?.onRatioChanged(session.ratio)
    }

    override fun setSessionTime(minutes: Int) {
        session.time = minutes
    }

    override fun setSessionRatio(ratio: PredefinedRatio) {
        session.ratio = ratio
        soundService?.onRatioChanged(ratio)

        tracker.setUserProperty(UserProperties.ratioCurrent, ratio.toNameString())
    }

    override fun muteSound() {
        needMute = true
        soundService?.muteSound()
    }

    override fun unMuteSound() {
        needMute = false
        soundService?.unMuteSound()
    }

    /**
     * Returns milliseconds for the current action; any action other than INHALE or EXHALE yields
     * 0.
     */
    override fun getCurrentActionTime(): Long {
        val action = session.breatheAction
        Timber.tag(TAG).d("getCurrentTime: session: $session action: $action")
        return when(action) {
            BreathAction.INHALE -> session.inhaleTime
            BreathAction.EXHALE -> session.exhaleTime
            else -> 0
        }
    }

    private fun startTimer() {
        // Sound stopped by pause comes back here, and only at the start of an inhale.
        if (session.breatheAction == BreathAction.INHALE && needResumeSoundOnNextInhale) {
            needResumeSoundOnNextInhale = false
            soundService?.start()
        }

        sessionListeners.forEach {
            it.onBreathActionUpdate(session.ratio, session.breatheAction)
        }

        currentBreatheTime = getCurrentActionTime()
        Timber.tag(TAG).d("startTimer:$currentBreatheTime")

        timer = object:CountDownTimer(currentBreatheTime, TICK_DELAY) {
            private var time:Int = 0

            override fun onTick(millisUntilFinished: Long) {
                // Elapsed time is the duration minus the time left; when under 20 ms remain, the
                // action counts as complete. With a 4000 ms inhale and 2990 ms left, elapsed is
                // 1010 ms, so the tick is 1.
                val actualTime = if(millisUntilFinished >= 20) currentBreatheTime - millisUntilFinished else currentBreatheTime
                val actualTick = (actualTime / 1000).toInt()

                Timber.tag(TAG).d("onTick:$actualTick, millis:$millisUntilFinished")
                // Ticks arrive every 10 ms, so listeners are told only when the whole-second count
                // changes; the second argument is true on the final second.
                if(actualTick != time) {
                    time = actualTick
                    if(sessionListeners.size > 0) {
                        sessionListeners.forEach {
                            it.onTickUpdate(time.toLong(), time.toLong() == currentBreatheTime / 1000)
                        }
                    }
                }
            }

            override fun onFinish() {
                Timber.tag(TAG).d("onFinish onTick:$time")
                // If the last tick fell short of the full second count, the final second is
                // reported here with the completion flag before the next action starts.
                val the1SecRemainingWillNotFire = time.toLong() != currentBreatheTime / 1000
                if (the1SecRemainingWillNotFire) {
                    time = (currentBreatheTime / 1000).toInt()
                    if (sessionListeners.size > 0) {
                        sessionListeners.forEach {
                            it.onTickUpdate(time.toLong(), true)
                        }
                    }
                }
                nextTimer()
            }
        }
        timer?.start()
    }

    private fun nextTimer() {
        // Walks the actions in order within a round. After the last action the index wraps to 0
        // and the round advances; after the last round, stop ends the session without starting
        // another timer.
        if (breatheNumber < (session.breathActions.size - 1)) {
            setBreatheNumber(breatheNumber + 1)
        } else {
            setBreatheNumber(0)
            if (roundNumber < (session.roundsCount - 1)) {
                setRoundNumber(roundNumber + 1)
            } else {
               stop()
                return
            }
        }
        startTimer()
    }

    interface UserInterface {
        fun decreaseCommonTimer()
        fun onSessionPause()
        fun onSessionEnd()
    }

    companion object {


        lateinit var  instance : PranayamaImpl

        @JvmStatic
        fun getInstance() : Pranayama {
            // Creates the instance on the first call and returns that same instance afterwards.
            if(!PranayamaImpl::instance.isInitialized)
                instance = PranayamaImpl()

            return instance
        }

        /**
         * Tick interval, in milliseconds, for the action timers.
         */
        private val TICK_DELAY = 10L
    }

    /**
     * These must be assigned before use: stop reads all three and setSessionRatio reads tracker,
     * and reading an unassigned lateinit property throws.
     */
    lateinit var appSettings: AppSettingRepo
    lateinit var tracker: Tracker
    lateinit var dailyUsageTracker: DailyUsageTracker
}
