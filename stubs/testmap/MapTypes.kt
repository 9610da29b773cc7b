// Stands in for the test map engine's mapcore package: MapType, MapEventListener, MapLifecycleHelper.
package mapcore

import java.lang.ref.WeakReference

enum class MapType { GOOGLE, OSM }

/** What the map engine reports back to its host. */
interface MapEventListener {
    fun onMapReady()
    fun onMapTypeChanged(newMapType: MapType)
    fun onMapMoveStarted()
    fun onMapMoveFinished()
    fun onCameraMoved(from: mapmodel.GeoPoint, to: mapmodel.GeoPoint)
    fun onMarkerClicked(s: String)
    fun onPinPositionChanged(x: Int, y: Int)
}

/** Remembers the host most recently registered; maps without a listening parent report to it. */
object MapLifecycleHelper {
    private var ref: WeakReference<MapEventListener>? = null
    val listener: MapEventListener? get() = ref?.get()

    fun register(listener: MapEventListener) { ref = WeakReference(listener) }
}
