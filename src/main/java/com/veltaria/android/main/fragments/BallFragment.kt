/*
 * Draws a breathing ball that grows on inhale and shrinks on exhale in step with the shared
 * pranayama session. Chained setters store the background and style before the view exists;
 * onViewCreated then finds the views, applies those settings and subscribes to
 * PranayamaImpl.instance, and onDestroyView unsubscribes. Each inhale or exhale update stores an
 * animation length and posts the matching animation after the ratio's start pause. Stop and pause
 * drop any pending animation before resetting or freezing the ball.
 */
package com.veltaria.android.main.fragments

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.veltaria.android.R
import com.veltaria.android.main.view.BallView
import com.veltaria.android.pranayama.BreathAction
import com.veltaria.android.pranayama.PranayamaImpl
import com.veltaria.android.pranayama.PredefinedRatio
import com.veltaria.android.pranayama.Session
import com.veltaria.android.pranayama.SessionListener
import com.veltaria.android.pranayama.getDecreaseTime
import com.veltaria.android.pranayama.getExpansionTime
import com.veltaria.android.pranayama.toBreathingRatio
import com.veltaria.android.utils.ResUtils

class BallFragment : Fragment(), SessionListener {

    /**
     * Drawable resource id for the background; 0 keeps whatever the layout sets.
     */
    private var backGroundImgRes = 0
    /**
     * Value passed to BallView.setStyle; 0 leaves the view's own style unchanged.
     */
    private var sphereStyle = 0

    private lateinit var breatheView: BallView
    private lateinit var backGroundView: ImageView

    /**
     * Length of the next inhale animation, written by onBreathActionUpdate just before
     * inhaleRunnable is posted and read when that runnable runs.
     */
    private var inhaleAnimTime: Long = 0
    private val inhaleHandler = Handler()
    private val inhaleRunnable = object : Runnable {
        override fun run() {
            breatheView.inhale(inhaleAnimTime)
        }
    }

    private var exhaleAnimTime: Long = 0
    private val exhaleHandler = Handler()
    private val exhaleRunnable = object : Runnable {
        override fun run() {
            breatheView.exhale(exhaleAnimTime)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sphere, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        breatheView = view.findViewById(R.id.breath_view)
        backGroundView = view.findViewById(R.id.bg_image)
        init()
    }

    private fun init() {
        // The stored settings are read only here, so a setter called after the view exists takes
        // effect only on the next view creation.
        if (backGroundImgRes != 0) {
            activity?.let {
                backGroundView.setImageDrawable(ResUtils.getDrawable(it, backGroundImgRes))
            }
        }

        if (sphereStyle != 0) {
            breatheView.setStyle(sphereStyle)
        }

        // Registers for session callbacks each time the view is created; onDestroyView unregisters.
        PranayamaImpl.instance.addCallbacks(this)
    }

    override fun onDestroyView() {
        PranayamaImpl.instance.removeCallbacks(this)
        super.onDestroyView()
    }

    /**
     * Returns this so the fragment can be built and configured in one chained expression.
     */
    fun setBackGroundView(imgRes: Int): BallFragment {
        this.backGroundImgRes = imgRes
        return this
    }

    fun setSphereStyle(style: Int): BallFragment {
        this.sphereStyle = style
        return this
    }

    override fun onSessionStarted() {
        // nothing to do
    }

    override fun onSessionStopped() {
        // Removing the queued runnables keeps an inhale or exhale that is still waiting out its
        // start pause from animating the ball after the session has stopped.
        exhaleHandler.removeCallbacks(exhaleRunnable)
        inhaleHandler.removeCallbacks(inhaleRunnable)
        breatheView.idle()
    }

    override fun onSessionPaused() {
        exhaleHandler.removeCallbacks(exhaleRunnable)
        inhaleHandler.removeCallbacks(inhaleRunnable)
        breatheView.pause()
    }

    override fun onSessionUpdate(session: Session) {
        // nothing to do
    }

    override fun onBreathActionUpdate(ratio: PredefinedRatio, action: BreathAction) {
        val breathingRatio = ratio.toBreathingRatio()
        // INHALE and EXHALE schedule an animation; every other action, the holds included, resets
        // the ball to idle at once with no delay.
        when (action) {
            BreathAction.INHALE -> {
                inhaleAnimTime = breathingRatio.getExpansionTime()
                // postDelayed takes milliseconds, so a startPauseTime of 500 starts the growth 500
                // ms after this update, and it then runs for the expansion time.
                inhaleHandler.postDelayed(inhaleRunnable, breathingRatio.inhaleEdgePauses.startPauseTime)
            }
            BreathAction.EXHALE -> {
                exhaleAnimTime = breathingRatio.getDecreaseTime()
                exhaleHandler.postDelayed(exhaleRunnable, breathingRatio.exhaleEdgePauses.startPauseTime)
            }
            // todo: handle hold1 and hold2
            else -> breatheView.idle()
        }
    }

    override fun onRoundUpdate(round: Int, roundsCount: Int) {
        // nothing to do
    }

    override fun onTickUpdate(time: Long, isLast: Boolean) {
        // nothing to do
    }
}
