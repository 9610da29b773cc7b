// Stands in for the test map's engine (com.gartebex.map.MapsFragment, mapcore, mapmodel, mapstyle): a plain fragment keeping markers and camera.
package com.gartebex.map

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import mapcore.MapEventListener
import mapcore.MapLifecycleHelper
import mapcore.MapType
import mapmodel.GeoPoint
import mapmodel.MapMarker
import mapstyle.MapStyle
import org.osmdroid.util.TileSystem
import org.osmdroid.views.MapView

/**
 * Shows a plain background with the markers' icons placed by Web-Mercator arithmetic around the camera.
 * Calls its [MapEventListener] (the parent fragment, else the one registered with [MapLifecycleHelper])
 * back: ready once its view exists, pin position (the view's centre) on layout, camera moves, marker taps.
 */
class MapsFragment : Fragment(), LifecycleEventObserver {
    private val markers = LinkedHashMap<String, MapMarker>()
    var camera = GeoPoint(0.0, 0.0)
        private set
    var zoom = 15.0
        private set
    var mapType = MapType.GOOGLE
        private set
    var mapStyle = MapStyle.DEFAULT
        private set
    var selectedMarkerId: String? = null
        private set
    var infoMarkerId: String? = null
        private set
    private var surface: Surface? = null

    private val listener: MapEventListener?
        get() = parentFragment as? MapEventListener ?: MapLifecycleHelper.listener

    val markerList: List<MapMarker> get() = markers.values.toList()

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) source.lifecycle.removeObserver(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        Surface(inflater.context).also { surface = it }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.addOnLayoutChangeListener { _, l, t, r, b, ol, ot, or, ob ->
            if (r - l != or - ol || b - t != ob - ot) reportPin()
        }
        listener?.onMapReady()
    }

    override fun onDestroyView() {
        surface = null
        super.onDestroyView()
    }

    fun setMapType(type: MapType) {
        if (type == mapType) return
        mapType = type
        listener?.onMapTypeChanged(type)
    }

    fun setMapStyle(style: MapStyle) { mapStyle = style; surface?.invalidate() }

    /** Puts the camera on [point] without animation. */
    fun setStartPosition(point: GeoPoint) = moveCamera(point)

    fun refreshMap() { surface?.invalidate(); reportPin() }

    fun moveCamera(point: GeoPoint) {
        val from = camera
        listener?.onMapMoveStarted()
        camera = point
        surface?.invalidate()
        listener?.onCameraMoved(from, point)
        listener?.onMapMoveFinished()
    }

    /** Adds the marker, or replaces the one with its id. */
    fun updateMarker(marker: MapMarker) { markers[marker.id] = marker; surface?.invalidate() }

    fun removeMarker(marker: MapMarker) {
        markers.remove(marker.id)
        if (selectedMarkerId == marker.id) selectedMarkerId = null
        if (infoMarkerId == marker.id) infoMarkerId = null
        surface?.invalidate()
    }

    fun selectMarker(id: String) { if (markers.containsKey(id)) selectedMarkerId = id; surface?.invalidate() }

    fun focusMarker(id: String) { markers[id]?.let { moveCamera(it.position) } }

    fun showMarkerInfo(id: String) { if (markers.containsKey(id)) infoMarkerId = id; surface?.invalidate() }

    private fun reportPin() {
        val v = surface ?: return
        listener?.onPinPositionChanged(v.width / 2, v.height / 2)
    }

    private fun screenX(p: GeoPoint, v: View): Float = with(MapView.getTileSystem()) {
        ((getX01FromLongitude(p.longitude, true) - getX01FromLongitude(camera.longitude, true)) * TileSystem.MapSize(zoom) + v.width / 2.0).toFloat()
    }

    private fun screenY(p: GeoPoint, v: View): Float = with(MapView.getTileSystem()) {
        ((getY01FromLatitude(p.latitude, true) - getY01FromLatitude(camera.latitude, true)) * TileSystem.MapSize(zoom) + v.height / 2.0).toFloat()
    }

    private inner class Surface(context: Context) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 14 * resources.displayMetrics.density }

        override fun onDraw(canvas: Canvas) {
            canvas.drawColor(Color.rgb(0xEE, 0xEB, 0xE4))
            for (m in markers.values) {
                val x = left(m)
                val y = top(m)
                canvas.save()
                canvas.rotate(m.rotation.toFloat(), x + iconWidth(m) * m.anchorX, y + iconHeight(m) * m.anchorY)
                m.icon?.let { canvas.drawBitmap(it, x, y, paint) } ?: canvas.drawCircle(x + iconWidth(m) / 2, y + iconHeight(m) / 2, iconWidth(m) / 2, paint)
                canvas.restore()
                if (m.id == infoMarkerId) canvas.drawText(m.id, x, y - paint.textSize / 2, paint)
            }
        }

        private fun iconWidth(m: MapMarker) = (m.icon?.width ?: (24 * resources.displayMetrics.density).toInt()).toFloat()
        private fun iconHeight(m: MapMarker) = (m.icon?.height ?: (24 * resources.displayMetrics.density).toInt()).toFloat()
        private fun left(m: MapMarker) = screenX(m.position, this) - iconWidth(m) * m.anchorX
        private fun top(m: MapMarker) = screenY(m.position, this) - iconHeight(m) * m.anchorY

        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (event.actionMasked == MotionEvent.ACTION_UP) {
                val hit = markers.values.lastOrNull {
                    event.x in left(it)..left(it) + iconWidth(it) && event.y in top(it)..top(it) + iconHeight(it)
                }
                if (hit != null) { selectedMarkerId = hit.id; listener?.onMarkerClicked(hit.id) } else performClick()
            }
            return true
        }

        override fun performClick(): Boolean = super.performClick()
    }
}
