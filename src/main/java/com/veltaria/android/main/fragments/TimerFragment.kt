/*
 * Shows the shared pranayama session's count as a number in one text view, and on the last tick of
 * a phase plays a fading, growing number in a second view. onViewCreated looks up the views and
 * subscribes to PranayamaImpl.instance; after that, tick updates drive the display, while
 * breath-action updates only record the current action, which decides how later ticks are shown.
 * onDestroyView drops the subscription, and the animation listener hides the overlay view whenever
 * its animation ends or is cancelled.
 */
package com.veltaria.android.main.fragments

import android.animation.Animator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.veltaria.android.R
import com.veltaria.android.pranayama.BreathAction
import com.veltaria.android.pranayama.PranayamaImpl
import com.veltaria.android.pranayama.PredefinedRatio
import com.veltaria.android.pranayama.Session
import com.veltaria.android.pranayama.SessionListener
import com.veltaria.android.utils.ResUtils

class TimerFragment : Fragment(), SessionListener {

    /**
     * Background drawable resource id set through setBGImage before the view is created; 0 leaves
     * the layout's background.
     */
    private var mBGImage = 0

    private var mTime: Long = 0
    private var mPreviousTime: Int = 0
    private var mTimerView: TextView? = null
    private var mTimerAnimateView: TextView? = null
    private var mBackgroundView: ImageView? = null

    /**
     * Last action received from onBreathActionUpdate; it starts as IDLE, so ticks that arrive
     * before the first update are shown as plain counts.
     */
    private var mAction = BreathAction.IDLE

    private val mTimerAnimateListener: Animator.AnimatorListener = object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}

        override fun onAnimationEnd(animation: Animator) {
            mTimerAnimateView!!.visibility = View.GONE
        }

        override fun onAnimationCancel(animation: Animator) {
            mTimerAnimateView!!.visibility = View.GONE
        }

        override fun onAnimationRepeat(animation: Animator) {}
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_timer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mTimerView = view.findViewById(R.id.timer)
        mTimerAnimateView = view.findViewById(R.id.timer_animate)
        mBackgroundView = view.findViewById(R.id.bg_image)
        init()
    }

    private fun init() {
        if (mBGImage != 0) {
            activity?.let { mBackgroundView!!.setImageDrawable(ResUtils.getDrawable(it, mBGImage)) }
        }
        // Registers for session callbacks each time the view is created; onDestroyView unregisters.
        PranayamaImpl.instance.addCallbacks(this)
    }

    override fun onDestroyView() {
        PranayamaImpl.instance.removeCallbacks(this)
        super.onDestroyView()
    }

    override fun onSessionStarted() {
        // nothing to do
    }

    override fun onSessionStopped() {
        // Resets the visible timer to two zeros; the overlay view is left as it is.
        mTimerView!!.text = "00"
    }

    override fun onSessionPaused() {
        // nothing to do
    }

    override fun onSessionUpdate(session: Session) {
        // nothing to do
    }

    override fun onBreathActionUpdate(ratio: PredefinedRatio, action: BreathAction) {
        mAction = action
    }

    override fun onRoundUpdate(round: Int, roundsCount: Int) {
        // nothing to do
    }

    override fun onTickUpdate(time: Long, isLast: Boolean) {
        updateTimerView(time, isLast)
    }

    private fun updateTimerView(time: Long, isLast: Boolean) {
        // During HOLD and HOLD2 the ticks are ignored, so both views keep whatever they last
        // showed.
        if (mAction == BreathAction.HOLD || mAction == BreathAction.HOLD2) return

        // during exhale the animated last tick shows the remaining seconds
        val lastTickTime = if (mAction == BreathAction.EXHALE) {
            // With an exhaleTime of 4000, tick 4 gives 4 - 4 + 1 = 1 and tick 1 gives 4, so the
            // number shown runs opposite to the tick.
            PranayamaImpl.instance.session.exhaleTime / 1000 - time + 1
        } else {
            time
        }

        if (isLast) {
            mTimerAnimateView!!.text = lastTickTime.toString()
            // Alpha and scale are reset before each run because the previous animation left the
            // view transparent and at 1.5 times its size.
            mTimerAnimateView!!.alpha = 1f
            mTimerAnimateView!!.scaleX = 1f
            mTimerAnimateView!!.scaleY = 1f
            mTimerAnimateView!!.visibility = View.VISIBLE
            // The listener hides the overlay again once this 700 ms fade ends or is cancelled.
            mTimerAnimateView!!.animate()
                .setListener(mTimerAnimateListener)
                .alpha(0f)
                .scaleX(LAST_TICK_ANIMATE_SCALE)
                .scaleY(LAST_TICK_ANIMATE_SCALE)
                .setDuration(LAST_TICK_ANIMATE_DURATION)
                .start()
            // The main timer is blanked so that only the animated number is visible on the last
            // tick.
            mTimerView!!.text = ""
        } else {
            // A tick of 0 leaves the timer empty instead of showing a zero.
            if (time == 0L) {
                mTimerView!!.text = ""
            } else {
                mTimerView!!.text = time.toString()
            }
        }
    }

    /**
     * Returns this for chaining; the image is applied only in init, so call it before the view is
     * created.
     */
    fun setBGImage(imgRes: Int): TimerFragment {
        mBGImage = imgRes
        return this
    }

    companion object {
        private const val LAST_TICK_ANIMATE_DURATION = 700L
        private const val LAST_TICK_ANIMATE_SCALE = 1.5f
    }
}
