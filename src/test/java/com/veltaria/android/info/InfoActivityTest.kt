/*
 * Walks the info screen from the main screen's menu and checks each of its buttons by the intent
 * it starts, then checks the text screen for each of its three numbers. Robolectric records each
 * started activity rather than starting it, so each target screen is built from the captured
 * intent.
 */
package com.veltaria.android.info

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.veltaria.android.Host
import com.veltaria.android.R
import com.veltaria.android.main.MainActivity
import com.veltaria.android.recordTracking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InfoActivityTest {
    private val app = Host.app()
    private val tracker = app.recordTracking()

    @Test
    fun theMainScreenMenuOpensInfoWhereEveryButtonOpensItsScreenOrLink() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(main).clickMenuItem(R.id.menu_info)
        // InfoActivity is built from this captured intent, so it sees exactly what the menu sent.
        val infoIntent = shadowOf(main).nextStartedActivity
        assertEquals(InfoActivity::class.java.name, infoIntent.component?.className)
        val activity = Robolectric.buildActivity(InfoActivity::class.java, infoIntent).setup().get()
        // Returns the intent the tap started, or null if the tap started nothing.
        fun tap(id: Int): Intent {
            Host.pass(100) // ButterKnife takes one click per frame
            activity.findViewById<View>(id).performClick()
            return shadowOf(activity).nextStartedActivity
        }

        // These three buttons open outside links as ACTION_VIEW, with the link as the intent's
        // data.
        listOf(
            R.id.quick_start to InfoActivity.YOUTUBE_QUICK_START_LINK,
            R.id.join to InfoActivity.SUBSCRIBE_TO_EMAIL_LINK,
            R.id.our_website to InfoActivity.WEBSITE_LINK
        ).forEach { (id, url) ->
            val intent = tap(id)
            assertEquals(Intent.ACTION_VIEW to url, intent.action to intent.dataString)
        }
        assertEquals(MainActivity::class.java.name, tap(R.id.set_up).component?.className)
        // Each text button opens HtmlTextActivity with a title string and the number 1, 2 or 3
        // that picks its body.
        listOf(
            Triple(R.id.about_app, R.string.about_app, 1),
            Triple(R.id.how_use, R.string.how_use, 2),
            Triple(R.id.about_creators, R.string.about_creators, 3)
        ).forEach { (id, title, html) ->
            val intent = tap(id)
            assertEquals(HtmlTextActivity::class.java.name, intent.component?.className)
            assertEquals(title to html, intent.getIntExtra("extra_title", 0) to intent.getIntExtra("extra_html", 0))
        }

        // Only the link and set-up taps are events; the text screens report themselves as screens
        // instead.
        assertEquals(
            listOf("Quick start video clicked", "Subscribe to email list clicked", "TBA website clicked", "Set up guide clicked"),
            tracker.eventNames()
        )
        assertEquals(
            listOf("Main screen", "Info screen", "About Resonance Breathing screen", "How to use the app screen", "About creators screen"),
            tracker.screens
        )
    }

    @Test
    fun theTextScreenShowsTheTitleAndTextForEachNumberAndGoesBackUp() {
        // Builds each text screen straight from an intent carrying the two extras, without going
        // through the info screen.
        listOf(
            Triple(R.string.about_app, 1, "five to six breaths a minute"),
            Triple(R.string.how_use, 2, "Choose a ratio of inhale to exhale"),
            Triple(R.string.about_creators, 3, "small team")
        ).forEach { (title, html, phrase) ->
            val intent = Intent(app, HtmlTextActivity::class.java).putExtra("extra_title", title).putExtra("extra_html", html)
            val activity = Robolectric.buildActivity(HtmlTextActivity::class.java, intent).setup().get()
            assertEquals(app.getString(title), activity.title)
            val text = activity.findViewById<TextView>(R.id.html_text).text.toString()
            // No '<' left means the HTML was turned into styled text rather than shown as markup.
            assertTrue(text, text.contains(phrase) && !text.contains("<"))

            // Home runs onBackPressed, which finishes this screen.
            shadowOf(activity).clickMenuItem(android.R.id.home)
            assertTrue(activity.isFinishing)
        }
    }
}
