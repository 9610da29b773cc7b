// Stands in for Play services' ResolvableApiException: a failure the user can fix in a settings screen.
package com.google.android.gms.common.api

import android.app.Activity
import android.content.Intent

/** Resolution opens [resolutionAction] (by default the location settings) for a result. */
class ResolvableApiException(message: String, private val resolutionAction: String = android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS) :
    Exception(message) {
    fun startResolutionForResult(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(Intent(resolutionAction), requestCode)
    }
}
