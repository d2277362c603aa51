// The host of the README's start command (stubs/start.sh): Robolectric stands in for the device. It gives what a
// device would (an ANDROID_ID), launches MainActivity as a launcher tap does, prints the texts the screen shows and
// writes a screenshot to target/screenshots/start-<mode>.png. Mode "home" starts as a later launch does (onboarding
// finished); any other mode as a fresh install.
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.caltabex.aiartgenerator.ui.main.MainActivity
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowView

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val mode = System.getProperty("start.mode") ?: "onboarding"
        val app = ApplicationProvider.getApplicationContext<Context>()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "start0device0001")
        if (mode == "home") {
            app.getSharedPreferences("ui.main.MainActivity", Context.MODE_PRIVATE).edit().putBoolean("FINISH_ON_BOARDING", true).commit()
        }
        // frames at a display's pace, so that endless background animations cost a frame each 16 ms
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        // view animations step as the views draw, as on a device (the carousel's circles float endlessly)
        ShadowView.setUseRealViewAnimations(true)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val root = activity.window.decorView
        println("=== first screen ($mode) ===")
        printTexts(root)
        // let delayed steps (splash, Firestore and server answers) run as on a device
        repeat(6) {
            // Six rounds of 500 ms of main-looper time advance the clock by 3 s, matching the
            // heading below; the real 200 ms sleeps give other threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(200)
        }
        println("=== screen after 3 s ($mode) ===")
        printTexts(root)
        // Falls back to 1080 by 1920 when the decor view was never laid out with a size, since a
        // zero-sized bitmap cannot be created.
        val w = root.width.takeIf { it > 0 } ?: 1080
        val h = root.height.takeIf { it > 0 } ?: 1920
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        // view animations step only as a display draws them: the screenshot shows the views at rest
        clearAnimations(root)
        root.draw(Canvas(bitmap))
        val out = File("target/screenshots/start-$mode.png")
        out.parentFile.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== screenshot: ${out.absolutePath} ===")
        controller.pause().stop().destroy()
    }

    private fun clearAnimations(view: View) {
        view.clearAnimation()
        if (view is ViewGroup) for (i in 0 until view.childCount) clearAnimations(view.getChildAt(i))
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) {
            val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
            println("  [${id ?: view.javaClass.simpleName}] ${view.text}")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
