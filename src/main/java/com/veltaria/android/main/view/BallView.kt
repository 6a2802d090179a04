/*
 * Draws a filled circle that grows while inhaling and shrinks while exhaling, driven by one
 * ValueAnimator running from 0 to 1. inhale and exhale set the phase and interpolator, then
 * restart the animator for the given duration. On each frame the animated fraction becomes a size
 * fraction between SCALE_MIN and SCALE_MAX, and the radius and fill are recomputed before a
 * redraw. The radius depends on the smaller side of the view, which is known only after
 * onSizeChanged. init must run first, because it loads the colours and registers the frame
 * listener.
 */
package com.veltaria.android.main.view

import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator

import com.veltaria.android.R
import com.veltaria.android.pranayama.BreathAction
import com.veltaria.android.utils.Device
import com.veltaria.android.utils.ResUtils

import timber.log.Timber
import kotlin.math.min
import kotlin.math.sqrt

class BallView : View, Breathing {
    /**
     * Smaller of width and height; the circle is centred inside a square of this side.
     */
    private var viewMinSize = 0
    private var widthSize = 0
    private var heightSize = 0
    private var radius = 0f

    private var state = BreathAction.IDLE
    private var sphereColorLight = Color.WHITE
    private var sphereColorShadow = Color.WHITE

    private var ballStyle = STYLE_GRADIENT

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var sizeFraction = SCALE_MIN

    /**
     * Always runs from 0 to 1; the phase in state decides whether that fraction grows or shrinks
     * the circle.
     */
    private val animator = ValueAnimator.ofFloat(0f, 1f)
    private val inhaleInterpolator: TimeInterpolator = AccelerateDecelerateInterpolator()
    private val exhaleInterpolator: TimeInterpolator = LinearInterpolator()

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()
        init()
    }

    private fun init() {
        sphereColorLight = ResUtils.getColor(context, R.color.sphereLight)
        sphereColorShadow = ResUtils.getColor(context, R.color.sphereShadow)
        paint.apply {
            color = sphereColorShadow
            style = Paint.Style.FILL_AND_STROKE
            strokeWidth = 1f
        }
        setLayerType(View.LAYER_TYPE_SOFTWARE, paint)

        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                // Grow from SCALE_MIN on inhale, shrink from SCALE_MAX on exhale
                val newSizeFraction = if (state == BreathAction.EXHALE) {
                    // For example, at animatedFraction 0.5 during exhale the size fraction is 1 -
                    // 0.5 × 0.7 = 0.65.
                    SCALE_MAX - animation.animatedFraction * (SCALE_MAX - SCALE_MIN)
                } else {
                    // INHALE and every other state grow the circle, including IDLE and HOLD.
                    SCALE_MIN + animation.animatedFraction * (SCALE_MAX - SCALE_MIN)
                }
                // Skips work when the scaled size is unchanged.
                if (sizeFraction == newSizeFraction) {
                    return
                }
                sizeFraction = newSizeFraction
                calculateRadius()
                setCircleFilling()
                invalidate()
            }
        })
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Uses the view's current width and height rather than w and h, and only recomputes when
        // they differ from the stored values.
        if (widthSize != width || heightSize != height) {
            widthSize = width
            heightSize = height
            viewMinSize = min(widthSize, heightSize)
            calculateRadius()
            // RadialGradient rejects a radius that is not positive, so the shader is built only
            // once the view has a size.
            if (radius != 0f) {
                setCircleFilling()
            }
        }
    }

    private fun calculateRadius() {
        // viewMinSize / 2 is integer division. For example, with a side of 501 this gives 250 ×
        // 0.3 × 0.8 = 60 at rest and 250 × 1 × 0.8 = 200 at full size.
        radius = viewMinSize / 2 * sizeFraction * .8f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (viewMinSize == 0) {
            Timber.tag(TAG).w("onDraw draw nothing - size=0 w,h[$widthSize, $heightSize]")
            return
        }
        Timber.tag(TAG).d("onDraw Color[$sphereColorShadow], radius[${radius.toInt()}], sizeFraction[$sizeFraction]")
        // The circle is centred in the top-left square of the view, so on a non-square view it is
        // not centred along the longer side.
        canvas.drawCircle(viewMinSize / 2f, viewMinSize / 2f, radius, paint)
    }

    private fun setCircleFilling() {
        when (ballStyle) {
            STYLE_GRADIENT -> {
                // Gradient centre is shifted towards the upper right to imitate a light source
                val pointX = (viewMinSize / 2 + sqrt((radius * radius).toDouble() / 2).toFloat() * .5f)
                val pointY = (viewMinSize / 2 - sqrt((radius * radius).toDouble() / 2).toFloat() * .5f)
                paint.shader = RadialGradient(pointX, pointY, radius, sphereColorLight, sphereColorShadow, Shader.TileMode.CLAMP)
            }
            STYLE_WHITE -> {
                // A shader set earlier would take precedence over the colour, so it is dropped.
                paint.shader = null
                paint.color = Color.WHITE
            }
        }
    }

    override fun inhale(time: Long) {
        state = BreathAction.INHALE
        animator.interpolator = inhaleInterpolator
        animate(time)
    }

    override fun exhale(time: Long) {
        state = BreathAction.EXHALE
        animator.interpolator = exhaleInterpolator
        animate(time)
    }

    private fun animate(time: Long) {
        Timber.tag(TAG).d("animate state-$state time-$time")
        // Cancelling first stops any running phase, so the new phase starts from fraction 0 with
        // the new duration.
        animator.cancel()
        animator.duration = time
        animator.start()
        invalidate()
    }

    override fun idle() {
        state = BreathAction.IDLE
        Timber.tag(TAG).d("idle $state")
        animator.cancel()
        // Resets straight to the resting size without animating. The fill is not rebuilt here.
        sizeFraction = SCALE_MIN
        calculateRadius()
        invalidate()
    }

    fun pause() {
        // ValueAnimator.pause keeps the current fraction. Otherwise the animator is cancelled, and
        // the circle stays at the size of its last frame.
        if (Device.hasKitKatApi()) {
            animator.pause()
        } else {
            animator.cancel()
        }
    }

    /**
     * Takes effect only at the next setCircleFilling call. Values other than the two style
     * constants leave the paint unchanged.
     */
    fun setStyle(style: Int) {
        this.ballStyle = style
    }

    companion object {
        private const val TAG = "BallView"
        const val STYLE_GRADIENT = 1
        const val STYLE_WHITE = 2
        /**
         * 0.3 is the resting size and 1 the full size, as fractions of the largest radius.
         */
        private const val SCALE_MIN = .3f
        private const val SCALE_MAX = 1f
    }
}
