/*
 * The example's start, not a test: it launches ExampleActivity under Robolectric on the route that
 * -Dstart.route gives (by default the creator route for the first game), lets it settle and saves
 * a PNG of its window, with the flows' sheets and dialogs drawn over it, to the path it prints.
 * NATIVE graphics draws real pixels; it has a library for x86_64 only.
 */
package com.vellazo.create_recreational_game_flow.example

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExampleStart {
    @Test
    fun start() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), ExampleActivity::class.java)
        System.getProperty("start.route")?.let { intent.putExtra(START_ROUTE, it) }
        val activity = Robolectric.buildActivity(ExampleActivity::class.java, intent).setup().get()
        repeat(40) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        val root = activity.window.decorView.rootView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { it.window!!.decorView.draw(canvas) }
        val out = File("target/example.png").absoluteFile
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Example screenshot (${intent.getStringExtra(START_ROUTE) ?: "creator route"}): $out")
    }
}
