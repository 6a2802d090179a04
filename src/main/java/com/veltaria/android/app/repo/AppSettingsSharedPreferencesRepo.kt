/*
 * Keeps AppSettingRepo values in the default SharedPreferences. Every setter except firstLaunchDay
 * also pushes the new value to the tracker as a user property. Ratios are saved as integer codes
 * and mapped back to PredefinedRatio values. Writes use apply, so the disk write is asynchronous,
 * but later reads in the same process see the new value.
 */
package com.veltaria.android.app.repo

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.veltaria.android.pranayama.PredefinedRatio
import com.veltaria.android.pranayama.toNameString
import com.veltaria.android.tracker.Tracker
import com.veltaria.android.tracker.UserProperties
import com.veltaria.android.tracker.screenCurrent
import com.veltaria.android.utils.toOneOrZero

class AppSettingsSharedPreferencesRepo(
    context: Context,
    val appTracker: Tracker
) : AppSettingRepo {
    @Suppress("PrivatePropertyName")
    companion object {
        //shared prefs
        private const val PREF_SCREEN = "pref_screen"
        private const val PREF_RATIO = "pref_ratio"
        private const val PREF_TIME = "pref_time"
        private const val PREF_MUTE = "pref_mute"
        private const val PREF_FIRST_APP_LAUNCH = "pref_first_app_launch"

        /**
         * These integer codes are what PREF_RATIO holds, and each maps one-to-one to a
         * PredefinedRatio in the getter and setter below; for example, i5e7 is stored as 57.
         */
        private const val RATIO_2_3 = 23
        private const val RATIO_4_4 = 44
        private const val RATIO_4_6 = 46
        private const val RATIO_5_5 = 55
        private const val RATIO_5_7 = 57
        private const val RATIO_6_6 = 66
    }

    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    override var ratio: PredefinedRatio
        get() = when (prefs.getInt(PREF_RATIO, RATIO_4_4)) {
            RATIO_2_3 -> PredefinedRatio.i2e3
            RATIO_4_4 -> PredefinedRatio.i4e4
            RATIO_4_6 -> PredefinedRatio.i4e6
            RATIO_5_5 -> PredefinedRatio.i5e5
            RATIO_5_7 -> PredefinedRatio.i5e7
            RATIO_6_6 -> PredefinedRatio.i6e6
            else -> PredefinedRatio.i4e4
        }
        set(value) {
            // This when has no else branch, so adding a PredefinedRatio value breaks compilation
            // until it is mapped here.
            val valueInt = when (value) {
                PredefinedRatio.i2e3 -> RATIO_2_3
                PredefinedRatio.i4e4 -> RATIO_4_4
                PredefinedRatio.i4e6 -> RATIO_4_6
                PredefinedRatio.i5e5 -> RATIO_5_5
                PredefinedRatio.i6e6 -> RATIO_6_6
                PredefinedRatio.i5e7 -> RATIO_5_7
            }
            prefs.edit().putInt(PREF_RATIO, valueInt).apply()
            appTracker.setUserProperty(UserProperties.ratioCurrent, value.toNameString())
        }

    override var time: Int
        get() = prefs.getInt(PREF_TIME, 1)
        set(minutes) {
            prefs.edit().putInt(PREF_TIME, minutes).apply()
            appTracker.setUserProperty(UserProperties.timerCurrent, minutes.toString())
        }

    override var screen: Int
        get() = prefs.getInt(PREF_SCREEN, -1)
        set(screen) {
            prefs.edit().putInt(PREF_SCREEN, screen).apply()
            appTracker.setUserProperty(UserProperties.screenCurrent, UserProperties.screenCurrent(screen))
        }

    override var mute: Boolean
        get() = prefs.getBoolean(PREF_MUTE, true)
        set(mute) {
            prefs.edit().putBoolean(PREF_MUTE, mute).apply()
            // The user property inverts the flag: mute true is reported as "0" and mute false as
            // "1".
            appTracker.setUserProperty(UserProperties.soundCurrent, (!mute).toOneOrZero().toString())
        }

    override var firstLaunchDay: Long
        get() = prefs.getLong(PREF_FIRST_APP_LAUNCH, -1)
        set(millis) {
            prefs.edit().putLong(PREF_FIRST_APP_LAUNCH, millis).apply()
        }

}
