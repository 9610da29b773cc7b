/*
 * Gives Moxy the no-service overlay presenter's view state and the binder that builds its
 * presenter with AppGraph's location provider.
 */
package com.gartebex.ui.common.serviceNotSupported

import base.BoundPresenter
import injection.AppGraph
import moxy.PresenterBinder
import moxy.ViewStateProvider
import moxy.presenter.PresenterField

/** Moxy glue written by hand (no annotation processor): the presenter's view state and the fragment's presenter. */
class `ServiceNotSupportedPresenter$$ViewStateProvider` : ViewStateProvider() {
    /**
     * A new ServiceNotSupportedViewState is built on each call.
     */
    override fun getViewState() = ServiceNotSupportedViewState()
}

class `BaseServiceNotSupportedOverlayFragment$$PresentersBinder` : PresenterBinder<BaseServiceNotSupportedOverlayFragment>() {
    /**
     * The only dependency is AppGraph.locationProvider, and the result is assigned to the
     * fragment's presenter field.
     */
    override fun getPresenterFields(): MutableList<PresenterField<in BaseServiceNotSupportedOverlayFragment>> = mutableListOf(
        BoundPresenter("presenter", ServiceNotSupportedPresenter::class.java, { ServiceNotSupportedPresenter(AppGraph.locationProvider) }) { o, p -> o.presenter = p })
}
