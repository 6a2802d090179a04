/*
 * Drives both breathing guides through the real main screen, with ratio i4e6, a five-minute
 * session and main-thread time passing in 10 ms steps. At set moments it checks the ball's size
 * fraction and the timer's text.
 */
package com.veltaria.android.main

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.veltaria.android.Host
import com.veltaria.android.R
import com.veltaria.android.main.view.BallView
import com.veltaria.android.pranayama.PredefinedRatio
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GuidesTest {
    private val app = Host.app()

    /**
     * Settings are saved before the activity is built, so onCreate applies them to the stopped
     * engine.
     */
    private fun launch(screen: Int): MainActivity {
        app.appSettingRepo.screen = screen
        app.appSettingRepo.ratio = PredefinedRatio.i4e6
        app.appSettingRepo.time = 5
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * The engine outlives each test, so it is stopped and detached after each one.
     */
    @After
    fun release() = Host.releaseEngine()

    @Test
    fun ballGrowsAfterTheStartPauseShrinksOnExhaleHoldsOnPauseAndSnapsBackOnStop() {
        val activity = launch(0)
        val ball = activity.findViewById<BallView>(R.id.breath_view)
        // Reads the view's private sizeFraction field by reflection.
        val size = { BallView::class.java.getDeclaredField("sizeFraction").run { isAccessible = true; getFloat(ball) } }
        val button = activity.findViewById<Button>(R.id.start_button)

        button.performClick()
        // At 390 ms the ball has not grown yet; by 790 ms it is between the limits, and it stays
        // full at 1 from 3,640 ms through 4,440 ms.
        Host.pass(390)
        assertEquals(0.3f, size())
        Host.pass(400)
        assertTrue(size() in 0.31f..0.99f)
        Host.pass(2_850)
        assertEquals(1f, size())
        Host.pass(800)
        assertEquals(1f, size())
        // 5,000 ms later the ball is back at the 0.3 minimum.
        Host.pass(5_000)
        assertEquals(0.3f, size())

        Host.pass(2_000)
        val held = size()
        assertTrue(held in 0.31f..0.99f)
        // The size held after the pause click does not change over 3 s.
        button.performClick()
        Host.pass(3_000)
        assertEquals(held, size())

        button.performClick()
        Host.pass(200)
        // Reset snaps straight to 0.3, and 1 s later the size is still there.
        activity.findViewById<Button>(R.id.reset_button).performClick()
        assertEquals(0.3f, size())
        Host.pass(1_000)
        assertEquals(0.3f, size())
    }

    @Test
    fun timerShowsEachSecondMovesTheLastToTheOverlayAndShows00OnStop() {
        val activity = launch(1)
        val timer = activity.findViewById<TextView>(R.id.timer)
        val overlay = activity.findViewById<TextView>(R.id.timer_animate)

        activity.findViewById<Button>(R.id.start_button).performClick()
        Host.pass(1_050)
        assertEquals("1", timer.text.toString())
        Host.pass(2_000)
        assertEquals("3", timer.text.toString())
        Host.pass(1_000)
        // At about 4,050 ms the timer clears and the last count, 4, shows on the overlay.
        assertEquals("", timer.text.toString())
        assertEquals("4" to View.VISIBLE, overlay.text.toString() to overlay.visibility)
        Host.pass(1_050)
        assertEquals("1", timer.text.toString())
        assertEquals(View.GONE, overlay.visibility)
        Host.pass(5_000)
        assertEquals("1" to View.VISIBLE, overlay.text.toString() to overlay.visibility)

        activity.findViewById<Button>(R.id.reset_button).performClick()
        // Stopping shows 00 at once.
        assertEquals("00", timer.text.toString())
    }
}
