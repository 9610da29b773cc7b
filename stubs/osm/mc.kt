// Stands in for osmdroid's org.osmdroid.events under shortened names: mc.c_2 MapListener, mc.d ScrollEvent, mc.e_2 ZoomEvent, mc.a_2 DelayedMapListener.
package mc

import android.os.Handler
import android.os.Looper
import org.osmdroid.views.MapView

/** Map listener: a() on zoom, b() on scroll; true when handled. */
interface c_2 {
    fun a(event: e_2): Boolean
    fun b(event: d): Boolean
}

/** The camera centre moved; a() is the map. */
class d(private val source: MapView) {
    fun a(): MapView = source
}

/** The zoom changed; a() is the map, b() the new zoom level. */
class e_2(private val source: MapView, private val zoom: Double) {
    fun a(): MapView = source
    fun b(): Double = zoom
}

/**
 * Passes events on to [target] after the current main-thread work, collapsing a burst into its last
 * event (so a listener that moves the camera is never re-entered).
 */
class a_2(private val target: c_2) : c_2 {
    private val handler = Handler(Looper.getMainLooper())
    private var last: Runnable? = null

    override fun a(event: e_2): Boolean = post { target.a(event) }
    override fun b(event: d): Boolean = post { target.b(event) }

    private fun post(call: () -> Unit): Boolean {
        last?.let { handler.removeCallbacks(it) }
        val r = Runnable { last = null; call() }
        last = r
        handler.post(r)
        return true
    }
}
