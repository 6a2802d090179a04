package com.veltaria.android.utils

import android.os.Build

/**
 * API level checks for the running device.
 */
object Device {
    /**
     * Each check is true on the named API level and on every later one.
     */
    fun hasKitKatApi() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT

    fun hasLollipopApi() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    fun hasMarshmallowApi() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}
