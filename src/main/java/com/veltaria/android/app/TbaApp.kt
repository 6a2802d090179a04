/*
 * Wires the tracking, settings and daily-usage components together once at process start, then
 * reports each foreground and background transition. onCreate plants the logging tree, registers
 * itself with the process lifecycle, initializes Firebase, builds the tracker around a single
 * Firebase tracker, and hands the tracker, usage tracker and settings repo to the shared
 * PranayamaImpl instance. Each ON_START records either a first launch or a session start,
 * refreshes the cohort user properties and clears the background flag. Each ON_STOP sets that flag
 * again.
 */
package com.veltaria.android.app

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.veltaria.android.app.repo.AppSettingRepo
import com.veltaria.android.app.repo.AppSettingsSharedPreferencesRepo
import com.veltaria.android.pranayama.PranayamaImpl
import com.veltaria.android.tracker.Events
import com.veltaria.android.tracker.FirebaseTracker
import com.veltaria.android.tracker.TbaTracker
import com.veltaria.android.tracker.Tracker
import com.veltaria.android.tracker.UserProperties
import com.veltaria.android.usage.DailyUsageTracker
import com.veltaria.android.usage.DailyUsageTrackerImpl
import com.veltaria.android.usage.repo.DailyUsageRepo
import com.veltaria.android.usage.repo.DailyUsageSharedPreferencesRepo
import com.veltaria.android.utils.TimeUtils
import com.veltaria.android.utils.getInstallDateMillisecond
import java.util.Calendar
import timber.log.Timber

class TbaApp : MultiDexApplication(), LifecycleObserver {

    companion object {
        /**
         * Process-wide flag that starts true before the first ON_START, becomes false on ON_START
         * and true again on ON_STOP.
         */
        var inBackground = true
    }

    /**
     * These lateinit fields are assigned only in onCreate; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appSettingRepo: AppSettingRepo
    lateinit var appTracker: TbaTracker
    lateinit var appDailyUsageTracker: DailyUsageTracker
    lateinit var dailyUsageRepo: DailyUsageRepo
    lateinit var pranayama: PranayamaImpl

    override fun onCreate() {
        super.onCreate()

        initTimber()

        val lifecycleOwner = ProcessLifecycleOwner.get()
        // The lifecycle handlers use appTracker and appSettingRepo, which are only assigned
        // further down in this method.
        lifecycleOwner.lifecycle.addObserver(this)

        // Firebase is initialized before Firebase.analytics is read on the next line.
        FirebaseApp.initializeApp(applicationContext)

        val firebaseAnalytics = Firebase.analytics
        val trackers: Array<Tracker> = arrayOf(FirebaseTracker(firebaseAnalytics))

        appTracker = TbaTracker(trackers)
        // The settings repo receives the tracker so that its setters can push user properties.
        appSettingRepo = AppSettingsSharedPreferencesRepo(this, appTracker)
        dailyUsageRepo = DailyUsageSharedPreferencesRepo(this)
        appDailyUsageTracker = DailyUsageTrackerImpl(dailyUsageRepo)

        // The cast throws ClassCastException if the shared instance is not a PranayamaImpl; apply
        // then injects the collaborators into that shared instance.
        pranayama = (PranayamaImpl.getInstance() as PranayamaImpl).apply {
            tracker = appTracker
            dailyUsageTracker = appDailyUsageTracker
            appSettings = appSettingRepo
        }

    }

    @Suppress("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        Timber.d("App in foreground")
        // The launch is recorded before the flag changes, so inBackground is still true while
        // trackLaunchApp runs.
        trackLaunchApp()
        appTracker.setUserProperty(UserProperties.backgroundCurrent, "0")
        inBackground = false
    }

    @Suppress("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        Timber.d("App in background")
        appTracker.setUserProperty(UserProperties.backgroundCurrent, "1")
        inBackground = true
    }

    /**
     * Counts whole days, weeks and months from the normalized first launch day to now and sends
     * each count to the tracker as a string.
     */
    private fun updateCohortProperties() {
        val firstLaunchDay = TimeUtils.removeDayTime(appSettingRepo.firstLaunchDay)
        val now = System.currentTimeMillis()
        val days = TimeUtils.daysBetween(firstLaunchDay, now)
        val weeks = TimeUtils.weeksBetween(firstLaunchDay, now)
        val months = TimeUtils.monthsBetween(firstLaunchDay, now)
        Timber.d("updateCohortProperties d=$days, w=$weeks, m=$months")
        appTracker.setUserProperty(UserProperties.cohortDay, days.toString())
        appTracker.setUserProperty(UserProperties.cohortWeek, weeks.toString())
        appTracker.setUserProperty(UserProperties.cohortMonth, months.toString())
    }

    private fun trackLaunchApp() {
        val firstLaunchDay = appSettingRepo.firstLaunchDay

        // A value of -1 is the repo default, meaning no first launch has been stored yet.
        if (firstLaunchDay == -1L) {
            // If screen still holds its default of -1, the package install time is used; if a
            // screen was already saved, the current time is used.
            val installDateMillisecond = if (appSettingRepo.screen == -1) {
                getInstallDateMillisecond()
            } else {
                Calendar.getInstance().timeInMillis
            }
            // The timestamp is stored before updateCohortProperties, which reads it back, and
            // later launches then take the else branch.
            appSettingRepo.firstLaunchDay = installDateMillisecond
            updateCohortProperties()
            appTracker.trackEvent(Events.App.launchFirstTime)
        } else {
            updateCohortProperties()
            appTracker.trackEvent(Events.App.sessionStart)
        }
    }

    private fun initTimber() {
        // ReleaseTree is the only tree planted, so the Timber.d calls in this class produce no
        // output.
        Timber.plant(ReleaseTree())
    }

}
