/*
 * Shows an info screen whose buttons each open another screen or a web page and report the tap to
 * the app's tracker. onCreate binds the views and click handlers with ButterKnife and fetches the
 * tracker from the application object, so every handler and onResume rely on it having run first.
 * Three buttons start HtmlTextActivity with a title resource and an integer page selector, one
 * starts MainActivity, and three hand a link to whichever installed app can view it.
 */
package com.veltaria.android.info

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.veltaria.android.R
import com.veltaria.android.app.TbaApp
import com.veltaria.android.main.MainActivity
import com.veltaria.android.tracker.Events
import com.veltaria.android.tracker.TbaTracker

class InfoActivity : AppCompatActivity() {

    @BindView(R.id.quick_start)
    lateinit var quickStartButton: View

    @BindView(R.id.set_up)
    lateinit var setUpButton: View

    @BindView(R.id.how_use)
    lateinit var howToUseButton: View

    private lateinit var tracker: TbaTracker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)
        ButterKnife.bind(this)

        // Shows the up arrow; its tap arrives in onOptionsItemSelected as android.R.id.home and is
        // handled as a back press.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The cast throws ClassCastException if the application object is not a TbaApp.
        tracker = (application as TbaApp).appTracker
    }

    override fun onResume() {
        super.onResume()
        // Tracked in onResume rather than onCreate, so the screen view is counted again each time
        // the user comes back here.
        tracker.trackScreen(Events.Info.showScreen)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            // Returning true marks the up tap as handled; any other item falls through to the
            // default handling.
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    @OnClick(R.id.set_up)
    fun onSetupClick() {
        startActivity(Intent(this, MainActivity::class.java))
        tracker.trackEvent(Events.Info.clickSetUpGuide)
    }

    @OnClick(R.id.quick_start)
    fun onQuickStartClick() {
        openUrl(YOUTUBE_QUICK_START_LINK)
        tracker.trackEvent(Events.Info.clickQuickStartVideo)
    }

    @OnClick(R.id.how_use)
    fun onHowUseClick() {
        val intent = Intent(this, HtmlTextActivity::class.java)
        // The title goes as a string resource id (an Int), not as text; these extra keys must
        // match the ones HtmlTextActivity reads.
        intent.putExtra("extra_title", R.string.how_use)
        // The integer selects which HTML content HtmlTextActivity shows; the three content buttons
        // pass 2, 1 and 3.
        intent.putExtra("extra_html", 2)
        startActivity(intent)
        // Unlike the link buttons, these three content buttons report a screen view rather than a
        // click event.
        tracker.trackScreen(Events.Info.showHowToUseAppScreen)
    }

    @OnClick(R.id.about_app)
    fun onAboutAppClick() {
        val intent = Intent(this, HtmlTextActivity::class.java)
        intent.putExtra("extra_title", R.string.about_app)
        intent.putExtra("extra_html", 1)
        startActivity(intent)
        tracker.trackScreen(Events.Info.showAboutResonanceScreen)
    }

    @OnClick(R.id.about_creators)
    fun onAboutCreatorsClick() {
        val intent = Intent(this, HtmlTextActivity::class.java)
        intent.putExtra("extra_title", R.string.about_creators)
        intent.putExtra("extra_html", 3)
        startActivity(intent)
        tracker.trackScreen(Events.Info.showCreatorsScreen)
    }

    @OnClick(R.id.join)
    fun onJoinClick() {
        openUrl(SUBSCRIBE_TO_EMAIL_LINK)
        tracker.trackEvent(Events.Info.clickSubscribeToEmailList)
    }

    @OnClick(R.id.our_website)
    fun onWebSiteClick() {
        openUrl(WEBSITE_LINK)
        tracker.trackEvent(Events.Info.clickWebsite)
    }

    private fun openUrl(url: String) {
        // An implicit ACTION_VIEW intent lets the system choose the app; startActivity throws
        // ActivityNotFoundException if no installed app can open the link.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        startActivity(intent)
    }

    companion object {

        const val YOUTUBE_QUICK_START_LINK = "https://www.youtube.com/embed/xXpsoGHnEiU"
        const val SUBSCRIBE_TO_EMAIL_LINK = "https://forms.aweber.com/form/50/464127650.html"
        const val WEBSITE_LINK = "https://homepage.example"
        const val SURVEY_LINK = ""
    }
}
