package marker

import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

/** A marker overlay to be placed on an OSM map once the map is ready (see OsmMapFragment.bindMarker). */
class OsmMarker(val overlay: Marker) {
    interface MapReadyCallback {
        fun onMapReady(marker: OsmMarker, view: MapView)
    }
}
