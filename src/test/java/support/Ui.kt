package support

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.gartebex.ui.main.MainActivity
import com.sun.net.httpserver.HttpServer
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import taxiservice.TaxiService

/** The taxi-service stand-in for one test class: `@ClassRule @JvmField val service = Service()`. */
class Service : ExternalResource() {
    private lateinit var server: HttpServer
    override fun before() { // waits while another run holds the port
        repeat(600) { try { server = TaxiService.start(); return } catch (e: java.net.BindException) { Thread.sleep(500) } }
        server = TaxiService.start()
    }
    override fun after() = server.stop(0)
}

/** Runs the main looper until [get] gives a value (network answers arrive on Rx threads). */
fun <T : Any> waitFor(what: String, get: () -> T?): T {
    repeat(400) {
        shadowOf(Looper.getMainLooper()).idle()
        get()?.let { return it }
        Thread.sleep(25)
    }
    throw AssertionError("timed out: $what")
}

/** MainActivity as the host starts it, with optional notification extras. */
fun launchMain(vararg extras: Pair<String, String>): MainActivity {
    val intent = Intent(Intent.ACTION_MAIN).apply { extras.forEach { putExtra(it.first, it.second) } }
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
}

inline fun <reified F : Fragment> FragmentActivity.shown(): F? =
    supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull { it.isResumed }

inline fun <reified F : Fragment> FragmentActivity.awaitScreen(): F = waitFor(F::class.java.simpleName) { shown<F>() }

fun <V : View> Fragment.find(id: Int): V = requireView().findViewById(id)
