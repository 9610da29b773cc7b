package marker

import org.osmdroid.views.MapView

/** A marker overlay to be placed on an OSM map once the map is ready (see OsmMapFragment.bindMarker). */
class OsmMarker(val overlay: tc.f_2) {
    interface MapReadyCallback {
        fun onMapReady(marker: OsmMarker, view: MapView)
    }
}
