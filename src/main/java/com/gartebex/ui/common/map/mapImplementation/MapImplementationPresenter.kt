/*
 * Presenter for the map implementation screen that adds little of its own. Its constructor passes
 * each dependency straight to MapPresenter, it sets a screen name when the first view attaches,
 * and applyCustomization lets outside callers pass a MapCustomizing to the base class.
 */
package com.gartebex.ui.common.map.mapImplementation

import customization.MapCustomizing
import bus.RxBusCommon
import app.data.repository.DriverRepository
import com.gartebex.ui.common.map.MapPresenter
import domain.LocationProvider
import domain.MapSettingsStore
import moxy.InjectViewState
import ru.terrakok.cicerone.Router
import base.MapImplementationView

@InjectViewState
class MapImplementationPresenter(
    rxBusCommon: RxBusCommon,
    locationProvider: LocationProvider,
    myAddressesUseCase: DriverRepository,
    mapSettingsStore: MapSettingsStore,
    router: Router
) : MapPresenter<MapImplementationView>(
    rxBusCommon, locationProvider, myAddressesUseCase, mapSettingsStore, router
) {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        setScreenName("historyItemDetailsFragment")
    }

    public fun applyCustomization(mapCustomizing: MapCustomizing) {
        setMapCustomizing(mapCustomizing)
    }

}
