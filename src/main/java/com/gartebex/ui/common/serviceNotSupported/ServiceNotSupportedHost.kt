package com.gartebex.ui.common.serviceNotSupported

import android.location.Location

/** A screen hosting the no-service overlay; it gets the location the user asks for there. */
interface ServiceNotSupportedHost {
    fun getLocationListener(): LocationListener?

    interface LocationListener {
        fun onLocationReceived(location: Location)
    }
}
