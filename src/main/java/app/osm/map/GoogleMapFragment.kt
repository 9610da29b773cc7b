package app.osm.map

/**
 * The "google" map provider. Google's renderer is device software that can't be had here, so it draws
 * with the same map view as the OSM provider.
 */
class GoogleMapFragment : OsmMapFragment() {
    companion object {
        /** Takes the map fragment off its parent screen. */
        fun detachMap(fragment: GoogleMapFragment) {
            if (fragment.isAdded) fragment.parentFragmentManager.beginTransaction().remove(fragment).commit()
        }
    }
}
