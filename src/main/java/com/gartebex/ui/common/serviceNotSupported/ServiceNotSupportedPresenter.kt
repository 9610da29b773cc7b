/*
 * Reads the current location on request and pushes it to the view; a null location ends the call
 * with no view update.
 */
package com.gartebex.ui.common.serviceNotSupported

import com.gartebex.ui.common.base.BasePresenter
import domain.LocationProvider
import moxy.InjectViewState

@InjectViewState
class ServiceNotSupportedPresenter(private val source: LocationProvider) : BasePresenter<ServiceNotSupportedView>() {

    fun notifyCurrentLocation() {
        val location = source.getCurrentLocation() ?: return
        viewState.forwardLocation(location)
    }

}
