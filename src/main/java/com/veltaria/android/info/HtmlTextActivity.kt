package com.veltaria.android.info

import android.os.Bundle
import android.text.Html
import android.view.MenuItem
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.veltaria.android.R

/**
 * Text screen: the title is the string resource in "extra_title", the body the HTML text chosen
 * by "extra_html" (1 about the app, 2 how to use it, 3 about its creators).
 */
class HtmlTextActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_html_text)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A missing title extra falls back to the app name, so the bar never shows a blank title.
        setTitle(intent.getIntExtra("extra_title", R.string.app_name))
        // Any number other than 2 or 3, including a missing extra, shows the about-app text.
        val html = when (intent.getIntExtra("extra_html", 1)) {
            2 -> R.string.how_use_html
            3 -> R.string.about_creators_html
            else -> R.string.about_app_html
        }
        findViewById<TextView>(R.id.html_text).text = Html.fromHtml(getString(html), Html.FROM_HTML_MODE_LEGACY)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up acts as Back, so this screen finishes rather than opening a new parent.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
