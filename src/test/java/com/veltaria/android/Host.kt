package com.veltaria.android

import android.content.Context
import android.net.Uri
import androidx.startup.InitializationProvider
import com.veltaria.android.pranayama.PredefinedRatio
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * What Android itself does for the app under Robolectric: the manifest's startup provider and a
 * decoder's answer for each raw sound.
 */
object Host {
    fun startLifecycleProvider() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.veltaria.android.androidx-startup")
    }

    fun registerRawSounds(context: Context) {
        PredefinedRatio.values().map { it.name.replace("i", "s").replace("e", "") }.forEach { name ->
            listOf("_loop_pause", "_loops").forEach { suffix ->
                val uri = Uri.parse("android.resource://${context.packageName}/raw/$name$suffix")
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), ShadowMediaPlayer.MediaInfo(10000, 0))
            }
        }
    }
}
