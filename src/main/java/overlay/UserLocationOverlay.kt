package overlay

import android.content.Context
import model.UserLocation
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Overlay

/** The user's position and its accuracy radius (metres) among the OSM map's overlays. */
class UserLocationOverlay(@Suppress("UNUSED_PARAMETER") context: Context, location: UserLocation) : Overlay() {
    var point = GeoPoint(location.location.latitude, location.location.longitude)
        private set
    var accuracyMeters = location.location.accuracy.toInt()
        private set

    fun setAccuracy(meters: Int) { accuracyMeters = meters }
    fun setPosition(position: GeoPoint) { point = position }
}
