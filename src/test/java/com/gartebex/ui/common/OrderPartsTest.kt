/*
 * Places a real order through the app's order repository and waits for the service to report a
 * final status. It then opens the order screen from notification extras and inspects three child
 * fragments: the address list, the receipt and the map. `part` finds each child once its view
 * exists, and `texts` reads labels out of nested rows by view id. The map part is driven directly
 * through its presenter with a fixed route and two points.
 */
package com.gartebex.ui.common

import android.view.ViewGroup
import android.widget.TextView
import customization.MapCustomizing
import com.gartebex.client.millenium.R
import com.gartebex.ui.common.map.mapImplementation.MapImplementationFragment
import com.gartebex.ui.common.widgetListAddress.WidgetListAddressFragment
import com.gartebex.ui.common.widgetOrderCheck.WidgetOrderCheckFragment
import com.gartebex.ui.main.orderProcessing.OrderProcessingFragment
import dto.OrderRequest
import injection.AppGraph
import model.AddressItem2
import models.GpsPosition
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline
import org.robolectric.RobolectricTestRunner
import support.*

/** Jobs 25–27: a finished order's screen numbers its addresses with the first's comment, lists its receipt, and its map draws a given route and points. */
@RunWith(RobolectricTestRunner::class)
class OrderPartsTest {
    companion object { @ClassRule @JvmField val service = Service() }

    // Searches depth-first in child order: a child ViewGroup is searched recursively, and a plain
    // TextView adds its text only when its id matches. A nested group with no match returns an
    // empty list rather than null, so the elvis branch applies only to children that are not
    // groups.
    private fun ViewGroup.texts(id: Int): List<String> = (0 until childCount).map { getChildAt(it) }
        .flatMap { (it as? ViewGroup)?.texts(id) ?: listOfNotNull((it as? TextView)?.takeIf { v -> v.id == id }?.text?.toString()) }

    @Test
    fun finishedOrderShowsAddressesReceiptAndRoute() {
        val orders = AppGraph.orderRepository
        val from = orders.findAddresses(54.9701, 73.3801).blockingGet().first().apply { details = AddressItem2.AddressDetails("2", "15", "") }
        val to = orders.searchAddresses("railway").blockingGet().first()
        // Takes the second tariff quoted for the two points, so the service must return at least
        // two.
        val tariff = orders.getTariffs(listOf(from.point.position!!, to.point.position!!)).blockingGet().tariffs[1]
        val id = orders.createOrder(OrderRequest(from, listOf(to.point), tariff.id, tariff.price!!, null, "", null, 0)).blockingGet()
        // The screen is opened only after the service reports status 5 for the new order.
        waitFor("completed") { orders.getOrderInfo(id).blockingGet().takeIf { it.status == 5 } }
        val screen = launchMain("kind" to "order-assigned", "orderId" to "$id").awaitScreen<OrderProcessingFragment>()
        // F has no bound, so the cast to Fragment is needed to read the view; a fragment with no
        // view yet keeps the wait going.
        fun <F> part(c: Class<F>) = waitFor(c.simpleName) { screen.childFragmentManager.fragments.filterIsInstance(c).firstOrNull { (it as androidx.fragment.app.Fragment).view != null } }

        val list = part(WidgetListAddressFragment::class.java).find<ViewGroup>(R.id.addressContainerLinearLayout)
        assertEquals(listOf("1", "2"), list.texts(R.id.itemAddressRowPositionTextView))
        assertEquals(listOf("Lenina Street, 10", "Railway Station"), list.texts(R.id.itemAddressRowNameTextView))
        // There are three child rows but only two position and name labels, so one row carries
        // neither id.
        assertEquals(3, list.childCount)
        val check = part(WidgetOrderCheckFragment::class.java).requireView() as ViewGroup
        assertEquals(listOf(tariff.name), check.texts(R.id.uiRowTitle))
        // toPlainString gives the price without exponent notation, which is the form the row text
        // must match.
        assertEquals(listOf(tariff.price!!.toPlainString()), check.texts(R.id.uiRowValue))

        val map = part(MapImplementationFragment::class.java)
        val a = GpsPosition(54.97, 73.38); val b = GpsPosition(54.93, 73.39)
        map.presenter.applyCustomization(MapCustomizing(orders = listOf(a, b), route = listOf(a, GpsPosition(54.95, 73.4), b)))
        val overlays = waitFor("map") { map.view?.findViewById<MapView>(R.id.osmMapView) }.overlays
        // Marker ids are the points' toString values, so both must be present; the route is
        // checked only as some Polyline among the overlays.
        waitFor("route") { overlays.filterIsInstance<Marker>().map { it.id }.takeIf { it.containsAll(listOf("$a", "$b")) && overlays.any { o -> o is Polyline } } }
    }
}
