package start

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.gartebex.ui.main.MainActivity
import com.gartebex.ui.navigation.TestMapScreen
import injection.AppGraph
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import taxiservice.TaxiService

/**
 * The README's start command (not part of the test run): the host's part only. Starts the taxi-service stand-in,
 * launches MainActivity under Robolectric with optional notification extras (-Dkind, -DorderId, -Dlocation),
 * opens the developer test map with -Dscreen=testmap, lets the app run for -Dseconds (default 3) and saves the
 * screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        val server = TaxiService.start()
        try {
            val intent = Intent(Intent.ACTION_MAIN)
            listOf("kind", "orderId", "location").forEach { key -> System.getProperty(key)?.let { intent.putExtra(key, it) } }
            val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
            if (System.getProperty("screen") == "testmap") AppGraph.router.navigateTo(TestMapScreen())
            val end = System.currentTimeMillis() + (System.getProperty("seconds", "3").toDouble() * 1000).toLong()
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(20)
            }
            val root = activity.window.decorView
            val metrics = activity.resources.displayMetrics
            root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
            val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target").mkdirs()
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Saved target/screen.png")
        } finally {
            server.stop(0)
        }
    }
}
