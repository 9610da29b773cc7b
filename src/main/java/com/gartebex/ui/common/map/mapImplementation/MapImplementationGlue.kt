/*
 * Supplies Moxy with the map presenter's view state and tells it how to build
 * MapImplementationFragment's presenter from AppGraph and put it into the fragment's presenter
 * field.
 */
package com.gartebex.ui.common.map.mapImplementation

import base.BoundPresenter
import injection.AppGraph
import moxy.PresenterBinder
import moxy.ViewStateProvider
import moxy.presenter.PresenterField
import base.MapImplementationViewState

/** Moxy glue written by hand (no annotation processor): the presenter's view state and the fragment's presenter. */
class `MapImplementationPresenter$$ViewStateProvider` : ViewStateProvider() {
    /**
     * Builds a new MapImplementationViewState on every call.
     */
    override fun getViewState() = MapImplementationViewState()
}

class `MapImplementationFragment$$PresentersBinder` : PresenterBinder<MapImplementationFragment>() {
    /**
     * This is the only entry. The factory takes rxBus, locationProvider, driverRepository,
     * mapSettingsStore and router from AppGraph, and the last lambda writes the built presenter
     * into o.presenter.
     */
    override fun getPresenterFields(): MutableList<PresenterField<in MapImplementationFragment>> = mutableListOf(
        BoundPresenter("presenter", MapImplementationPresenter::class.java, { with(AppGraph) { MapImplementationPresenter(rxBus, locationProvider, driverRepository, mapSettingsStore, router) } }) { o, p -> o.presenter = p })
}
