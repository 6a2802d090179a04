package com.veltaria.android

import android.content.Context
import android.net.Uri
import android.os.Looper
import androidx.startup.InitializationProvider
import com.veltaria.android.app.TbaApp
import com.veltaria.android.app.repo.AppSettingsSharedPreferencesRepo
import com.veltaria.android.pranayama.PranayamaImpl
import com.veltaria.android.pranayama.PredefinedRatio
import com.veltaria.android.tracker.Param
import com.veltaria.android.tracker.TbaTracker
import com.veltaria.android.tracker.Tracker
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * What Android itself does for the app under Robolectric: the manifest's startup provider, a
 * decoder's answer for each raw sound, and time passing on the main thread.
 */
object Host {
    fun startLifecycleProvider() {
        // The androidx startup initializers, the process lifecycle among them, run only once this
        // provider is created.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.veltaria.android.androidx-startup")
    }

    fun registerRawSounds(context: Context) {
        // Each sound name comes from a ratio name: i4e6 becomes s46, which gives s46_loop_pause
        // and s46_loops.
        PredefinedRatio.values().map { it.name.replace("i", "s").replace("e", "") }.forEach { name ->
            listOf("_loop_pause", "_loops").forEach { suffix ->
                val uri = Uri.parse("android.resource://${context.packageName}/raw/$name$suffix")
                // Each sound reports a 10,000 ms duration and no preparation delay, so players
                // prepare at once.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), ShadowMediaPlayer.MediaInfo(10000, 0))
            }
        }
    }

    /** The app, with screen frames coming as time passes, as on a device. */
    fun app(): TbaApp {
        // With frames paused, frames arrive only as looper time passes, not as soon as they are
        // posted.
        ShadowChoreographer.setPaused(true)
        return RuntimeEnvironment.getApplication() as TbaApp
    }

    /** Time passes in small steps, so that screen frames come between the app's own messages. */
    fun pass(millis: Long) {
        val looper = shadowOf(Looper.getMainLooper())
        // 10 ms steps: 1,050 ms runs 105 steps, and 2,005 ms runs 200 steps and then 5 ms more.
        repeat((millis / 10).toInt()) { looper.idleFor(Duration.ofMillis(10)) }
        looper.idleFor(Duration.ofMillis(millis % 10))
    }

    /** The engine is one instance for the whole run: each test leaves it stopped and unattached. */
    fun releaseEngine() {
        // The engine outlives each test's Application, so anything left set here would carry into
        // the next test.
        val pranayama = PranayamaImpl.instance
        if (pranayama.isStarted()) pranayama.stop()
        pranayama.sessionListeners.clear()
        pranayama.setUserInterface(null)
        pranayama.setSoundService(null)
        // Sound with pause goes back off and sound back on.
        pranayama.setSoundWithPause(false)
        pranayama.unMuteSound()
    }
}

/** Records what the app reports, as one more tracker in TbaTracker's list. */
class RecordingTracker : Tracker {
    /**
     * Each event is kept with its params in call order; null params are stored as an empty list.
     */
    val events = mutableListOf<Pair<String, List<Param>>>()
    val screens = mutableListOf<String>()
    /**
     * A later value for the same property replaces the earlier one.
     */
    val properties = mutableMapOf<String, String>()

    override fun trackScreen(screenName: String, className: String) { screens += screenName }
    override fun trackEvent(eventName: String, params: Array<Param>?) { events += eventName to params.orEmpty().toList() }
    override fun setUserProperty(propertyName: String, value: String) { properties[propertyName] = value }

    fun eventNames() = events.map { it.first }
    /**
     * Uses the last event of that name and throws NoSuchElementException if none was tracked.
     */
    fun params(eventName: String) = events.last { it.first == eventName }.second.associate { it.id to it.value }
}

/** Builds the app's tracker, settings repo and engine wiring as TbaApp does, over a recorder. */
fun TbaApp.recordTracking(): RecordingTracker {
    val recorder = RecordingTracker()
    // The recorder is the only tracker, so it sees everything the app reports.
    appTracker = TbaTracker(arrayOf(recorder))
    // Rebuilt over the new tracker, so setting changes report their user properties to the
    // recorder.
    appSettingRepo = AppSettingsSharedPreferencesRepo(this, appTracker)
    // The engine is long-lived, so it is pointed at the same tracker and settings as well.
    pranayama.tracker = appTracker
    pranayama.appSettings = appSettingRepo
    return recorder
}
