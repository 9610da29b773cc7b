// Stands in for Play services' location settings API (com.google.android.gms.location); the check asks Android's LocationManager.
package com.google.android.gms.location

import android.app.Activity
import android.content.Context
import android.location.LocationManager
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.tasks.Task

class LocationRequest private constructor() {
    var priority = PRIORITY_BALANCED_POWER_ACCURACY

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
        const val PRIORITY_BALANCED_POWER_ACCURACY = 102
        @JvmStatic fun create(): LocationRequest = LocationRequest()
    }
}

class LocationSettingsRequest private constructor(val requests: List<LocationRequest>, val alwaysShow: Boolean) {
    class Builder {
        private val requests = ArrayList<LocationRequest>()
        private var alwaysShow = false
        fun addLocationRequest(request: LocationRequest): Builder { requests.add(request); return this }
        fun setAlwaysShow(show: Boolean): Builder { alwaysShow = show; return this }
        fun build() = LocationSettingsRequest(requests.toList(), alwaysShow)
    }
}

class LocationSettingsResponse internal constructor()

class SettingsClient internal constructor(private val context: Context) {
    /** Succeeds when a location provider is enabled, else fails with a resolvable error. */
    fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> {
        // This stub ignores the request's priorities and alwaysShow, so any enabled GPS or network
        // provider passes. Play services checks the settings against the request, and can fail
        // even when a provider is on.
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        val enabled = lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
            lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
        return if (enabled) Task.success(LocationSettingsResponse())
        else Task.failure(ResolvableApiException("Location is turned off"))
    }
}

object LocationServices {
    @JvmStatic fun getSettingsClient(activity: Activity): SettingsClient = SettingsClient(activity)
}
