package app.data.repository

import android.location.Location

/** Where location updates go in: the current location, and the address the service finds there. */
interface LocationSource {
    fun updateLocation(location: Location)
}
