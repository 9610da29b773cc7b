// Stands in for osmdroid's MapView (shortened members): a plain View keeping camera, zoom bounds, listeners and overlays; draws only a background.
package org.osmdroid.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs

/**
 * The camera is the geo point at the view's centre plus a zoom level; positions are mapped to pixels by
 * Web-Mercator arithmetic ([rc.p_2]). Every camera move is reported to the map listeners: a centre change as
 * a scroll event, a zoom change as a zoom event. A one-finger drag pans; a tap reaches the marker under it.
 */
class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    internal var centerLat = 0.0
    internal var centerLon = 0.0
    internal var zoomLevel = 0.0
    private var minZoom = 0.0
    private var maxZoom = 19.0
    private val listeners = CopyOnWriteArrayList<mc.c_2>()
    private val overlays = OverlayList()
    private val controller = c_2(this)
    private val zoomButtons = a_2()
    private val projection = Projection(this)
    private val repository = Any()
    private var tileProvider: nc.g_2? = null
    internal var animator: ValueAnimator? = null
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var lastY = 0f
    private var dragging = false

    /** Overlays, topmost last; adding null is ignored. */
    fun w(): MutableList<tc.g_2?> = overlays

    /** Controller that moves the camera. */
    fun n(): c_2 = controller

    fun y(): Projection = projection

    /** Tile source holder; never null while the view exists. */
    fun z(): Any? = repository

    fun D(): a_2 = zoomButtons

    fun E(): Double = zoomLevel

    fun t(): Double = maxZoom

    fun u(): Double = minZoom

    /** True while an animated camera move runs. */
    fun F(): Boolean = animator?.isRunning == true

    fun i(listener: mc.c_2) { if (!listeners.contains(listener)) listeners.add(listener) }

    fun M(listener: mc.c_2) { listeners.remove(listener) }

    /** Minimum zoom; the current zoom is pulled into range. */
    fun S(zoom: Double) { minZoom = zoom; if (maxZoom < zoom) maxZoom = zoom; setZoomInternal(zoomLevel) }

    /** Maximum zoom; the current zoom is pulled into range. */
    fun T(zoom: Double) { maxZoom = zoom; if (minZoom > zoom) minZoom = zoom; setZoomInternal(zoomLevel) }

    /** Multi-touch gestures on; this stand-in pans with one finger only. */
    fun U() {}

    fun X(provider: nc.g_2) { tileProvider = provider; invalidate() }

    /** Tiles scaled to the screen density: one tile spans 256 dp. */
    fun Z() { rc.p_2.tileSize = 256.0 * resources.displayMetrics.density; invalidate() }

    /** Centres the camera so that [center] shows [offsetY] pixels below the view's middle. */
    fun P(center: rc.f_2, offsetY: Long) {
        val size = rc.p_2.mapSize(zoomLevel)
        val py = rc.p_2.latToY(center.b(), size) - offsetY
        setCenterInternal(rc.p_2.yToLat(py, size), center.a())
    }

    internal fun setCenterInternal(lat: Double, lon: Double) {
        val newLat = lat.coerceIn(-rc.p_2.MAX_LAT, rc.p_2.MAX_LAT)
        val newLon = wrapLon(lon)
        if (newLat == centerLat && newLon == centerLon) return
        centerLat = newLat
        centerLon = newLon
        invalidate()
        val event = mc.d(this)
        for (l in listeners) l.b(event)
    }

    internal fun setZoomInternal(zoom: Double) {
        val z = zoom.coerceIn(minZoom, maxZoom)
        if (z == zoomLevel) return
        zoomLevel = z
        invalidate()
        val event = mc.e_2(this, z)
        for (l in listeners) l.a(event)
    }

    /** Moves the camera by a pixel distance at the current zoom. */
    internal fun scrollByPixels(dx: Double, dy: Double) {
        val size = rc.p_2.mapSize(zoomLevel)
        val px = rc.p_2.lonToX(centerLon, size) + dx
        val py = rc.p_2.latToY(centerLat, size) + dy
        setCenterInternal(rc.p_2.yToLat(py, size), rc.p_2.xToLon(px, size))
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.rgb(0xEE, 0xEB, 0xE4))
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x; downY = event.y; lastX = event.x; lastY = event.y; dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && abs(event.x - downX) + abs(event.y - downY) > 8 * resources.displayMetrics.density) dragging = true
                if (dragging) scrollByPixels((lastX - event.x).toDouble(), (lastY - event.y).toDouble())
                lastX = event.x; lastY = event.y
            }
            MotionEvent.ACTION_UP -> if (!dragging) {
                val hit = overlays.reversed().firstOrNull { it is tc.f_2 && it.hit(this, event.x, event.y) } as tc.f_2?
                if (hit != null) { hit.click(this); return true }
                performClick()
            }
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    private fun wrapLon(lon: Double): Double {
        var l = lon
        while (l > 180.0) l -= 360.0
        while (l < -180.0) l += 360.0
        return l
    }

    private class OverlayList : CopyOnWriteArrayList<tc.g_2?>() {
        override fun add(element: tc.g_2?): Boolean = element != null && super.add(element)
    }
}

/** Converts between geo points and view pixels for the map's current camera. */
class Projection internal constructor(private val map: MapView) {
    /** Pixel of [point] in the view; a null point gives the view's centre. */
    fun G(point: rc.f_2?, reuse: Point?): Point {
        val out = reuse ?: Point()
        if (point == null) { out.set(map.width / 2, map.height / 2); return out }
        val size = rc.p_2.mapSize(map.zoomLevel)
        val x = rc.p_2.lonToX(point.a(), size) - rc.p_2.lonToX(map.centerLon, size) + map.width / 2.0
        val y = rc.p_2.latToY(point.b(), size) - rc.p_2.latToY(map.centerLat, size) + map.height / 2.0
        out.set(Math.round(x).toInt(), Math.round(y).toInt())
        return out
    }

    /** Geo point shown at view pixel ([x], [y]). */
    fun c(x: Int, y: Int): rc.f_2 {
        val size = rc.p_2.mapSize(map.zoomLevel)
        val px = rc.p_2.lonToX(map.centerLon, size) + x - map.width / 2.0
        val py = rc.p_2.latToY(map.centerLat, size) + y - map.height / 2.0
        return rc.f_2(rc.p_2.yToLat(py, size), rc.p_2.xToLon(px, size))
    }

    fun f(): rc.f_2 = rc.f_2(map.centerLat, map.centerLon)

    /** The area the view shows. */
    fun e(): rc.a_2? {
        val nw = c(0, 0)
        val se = c(map.width, map.height)
        return rc.a_2(nw.b(), se.a(), se.b(), nw.a())
    }
}

/** Map controller: camera moves by code. */
class c_2 internal constructor(private val map: MapView) {
    /** Animated move to [point] (and [zoom]) over [speed] ms; the camera reports each step. */
    fun c(point: rc.f_2, zoom: Double?, speed: Long?, orientation: Float?, clockwise: Boolean?) {
        h()
        val fromLat = map.centerLat
        val fromLon = map.centerLon
        val fromZoom = map.zoomLevel
        val toZoom = zoom ?: fromZoom
        val animator = ValueAnimator.ofFloat(0f, 1f).setDuration(speed ?: 1000L)
        animator.addUpdateListener {
            val k = it.animatedFraction.toDouble()
            map.setZoomInternal(fromZoom + (toZoom - fromZoom) * k)
            map.setCenterInternal(fromLat + (point.b() - fromLat) * k, fromLon + (point.a() - fromLon) * k)
        }
        map.animator = animator
        animator.start()
    }

    fun e(x: Int, y: Int) = map.scrollByPixels(x.toDouble(), y.toDouble())

    fun f(point: rc.f_2) = map.setCenterInternal(point.b(), point.a())

    fun g(zoom: Double) = map.setZoomInternal(zoom)

    /** Stops a running animated move where it is. */
    fun h() {
        map.animator?.cancel()
        map.animator = null
    }
}

/** On-screen zoom buttons; this stand-in draws none and only keeps the chosen visibility. */
class a_2 internal constructor() {
    var visibility = e_2.NEVER
        private set

    fun m(visibility: e_2) { this.visibility = visibility }

    enum class e_2 { NEVER }
}
