/*
 * Declares the overlay's single view command and the view state that records it for Moxy, which
 * delivers it to an attached view.
 */
package com.gartebex.ui.common.serviceNotSupported

import android.location.Location
import base.CommandViewState
import moxy.MvpView
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType

interface ServiceNotSupportedView : MvpView {
    /** Hands the location the user asked for to the host screen, once. */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun forwardLocation(location: Location)
}

class ServiceNotSupportedViewState : CommandViewState<ServiceNotSupportedView>(), ServiceNotSupportedView {
    /**
     * The name and strategy passed here match the method and its annotation, so the location is
     * not replayed after re-attachment.
     */
    override fun forwardLocation(location: Location) = command("forwardLocation", OneExecutionStateStrategy::class) { it.forwardLocation(location) }
}
