package overlay

import android.content.Context
import model.UserLocation

/** The user's position and its accuracy radius (metres) among the OSM map's overlays. */
class UserLocationOverlay(@Suppress("UNUSED_PARAMETER") context: Context, location: UserLocation) : tc.g_2() {
    var point = rc.f_2(location.location.latitude, location.location.longitude)
        private set
    var accuracyMeters = location.location.accuracy.toInt()
        private set

    fun setAccuracy(meters: Int) { accuracyMeters = meters }
    fun setPosition(position: rc.f_2) { point = position }
}
