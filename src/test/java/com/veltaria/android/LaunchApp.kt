package com.veltaria.android

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.veltaria.android.main.MainActivity
import com.veltaria.android.soundservice.SoundService
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start: launches the app as Android's launcher would, with Robolectric as the host,
 * and writes a picture of the screen to target/launch.png. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        // Started before the activity, so lifecycle observers see its first start.
        Host.startLifecycleProvider()
        Host.registerRawSounds(app)
        // The manifest's launcher entry, so the screen opens as it would from the home screen.
        val launchIntent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launchIntent).setup().get()
        // Robolectric only records startService, so the service is created here from the recorded
        // intent.
        Robolectric.buildService(SoundService::class.java, shadowOf(app).nextStartedService).create()
        // Three seconds of main-thread time, so the first frames and delayed work run before the
        // picture is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        val decor = activity.window.decorView
        // The size comes from setup's layout pass; ARGB_8888 keeps full colour.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // PNG is lossless, so quality 100 has no effect; the path is relative to the working
        // directory.
        File("target/launch.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Wrote target/launch.png")
    }
}
