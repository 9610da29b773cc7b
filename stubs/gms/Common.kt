// Stands in for Play services' availability check and resolvable errors (com.google.android.gms.common): the stand-in device's status is settable.
package com.google.android.gms.common

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context

object ConnectionResult {
    const val SUCCESS = 0
    const val SERVICE_MISSING = 1
    const val SERVICE_VERSION_UPDATE_REQUIRED = 2
    const val SERVICE_DISABLED = 3
}

/** Reports [deviceStatus]: Play services present (SUCCESS) unless a test sets another status. */
class GoogleApiAvailability private constructor() {
    fun isGooglePlayServicesAvailable(context: Context): Int = deviceStatus

    fun isUserResolvableError(status: Int): Boolean = status in ConnectionResult.SERVICE_MISSING..ConnectionResult.SERVICE_DISABLED

    /** A plain dialog telling that Play services must be installed, updated or enabled. */
    fun getErrorDialog(activity: Activity, status: Int, requestCode: Int): Dialog? =
        if (!isUserResolvableError(status)) null
        else AlertDialog.Builder(activity)
            .setMessage("Google Play services are not available on this device (status $status).")
            .setPositiveButton(android.R.string.ok, null)
            .create()

    companion object {
        @JvmStatic var deviceStatus = ConnectionResult.SUCCESS
        private val instance = GoogleApiAvailability()
        @JvmStatic fun getInstance(): GoogleApiAvailability = instance
    }
}
