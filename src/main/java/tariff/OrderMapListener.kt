package tariff

import models.GpsPosition
import model.Route
import model.Tariff

/** What the tariff strip reports to the order-creation screen. */
interface OrderMapListener {
    fun onRouteUpdated(route: Route?, tariff: Tariff?, markers: List<GpsPosition>?, price: Double?)
    fun onTariffSelected(tariffId: Long)
    fun onEstimatesUpdated(estimates: LinkedHashMap<*, *>)
}

/** A tariff row tapped in the tariff strip. */
interface TariffSelectionListener {
    fun onTariffIndexSelected(index: Int)
}
