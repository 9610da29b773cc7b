/*
 * Bridges map listener events to the fragment. Route and tariff changes go to the fragment's
 * presenter, while estimates go straight to the tariff description view.
 */
package com.gartebex.ui.main.orderCreation

import tariff.OrderMapListener
import com.gartebex.client.millenium.R
import com.gartebex.ui.customView.tariffDescription.TariffDescriptionView
import models.GpsPosition
import model.Route
import model.Tariff
import java.util.LinkedHashMap

/**
 * Bridge object with callbacks.
 */
class OrderMapCallbacks(val fragment: OrderCreationMapFragment) : OrderMapListener {

    override fun onRouteUpdated(route: Route?, tariff: Tariff?, markers: List<GpsPosition>?, price: Double?) {
        fragment.presenter.updateRoute(route, tariff, markers, price)
    }

    override fun onTariffSelected(tariffId: Long) {
        // The same sequence appears in TariffSelectionLambda, minus the recycler highlight.
        val presenter = fragment.presenter
        presenter.viewState.showMessage("")
        presenter.selectTariff(tariffId)
    }

    override fun onEstimatesUpdated(estimates: LinkedHashMap<*, *>) {
        // Safe calls make this a no-op when the fragment has no view or that view id is absent.
        fragment.view?.findViewById<TariffDescriptionView>(R.id.fragmentOrderCreationTariffDescriptionView)?.setEstimates(estimates)
    }
}
