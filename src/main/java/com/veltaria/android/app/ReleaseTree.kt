/*
 * A Timber tree whose log method discards every message it receives.
 */
package com.veltaria.android.app

import timber.log.Timber

class ReleaseTree : Timber.Tree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
    }
}
