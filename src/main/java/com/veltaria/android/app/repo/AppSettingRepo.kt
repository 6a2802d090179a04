/*
 * Contract for the persisted screen, ratio, time, mute and first-launch settings.
 */
package com.veltaria.android.app.repo

import com.veltaria.android.pranayama.PredefinedRatio

@Suppress("unused")
interface AppSettingRepo {
    var screen: Int
    var ratio: PredefinedRatio
    var time: Int
    var mute: Boolean
    var firstLaunchDay: Long
}
