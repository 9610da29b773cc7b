/*
 * Drives the order repository, active-order store, user state and address repository from AppGraph
 * against the Service rule, checking that each call changes later answers. An order placed through
 * the route and tariff lookups moves through its statuses, and cancelling sets its status.
 * Deleting a payment method shrinks the list, and draft edits and saved addresses read back as
 * written.
 */
package app.data.impl

import dto.OrderRejectedException
import dto.OrderRequest
import entities.AddressEntity
import injection.AppGraph
import model.AddressData
import models.GpsPosition
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import io.reactivex.rxjava3.core.Completable
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import support.Service

/** The graph's repositories against the taxi-service stand-in: what the app sends changes what it answers next. */
@RunWith(RobolectricTestRunner::class)
class WiringDataTest {
    /**
     * One Service instance, held as a JUnit class rule, serves every test in the class.
     */
    companion object { @ClassRule @JvmField val service = Service() }

    /**
     * Blocks until the Completable ends and reports true only if it ended with an error.
     */
    private fun Completable.fails() = runCatching { blockingAwait() }.isFailure
    private val orders get() = AppGraph.orderRepository

    /**
     * Builds a full order: a departure from coordinates, a destination from a text search, and a
     * route over both positions whose first point must equal the departure. It then picks the
     * middle of exactly three tariffs, with that tariff's own price and the comment "at the gate",
     * and returns the new order's id.
     */
    private fun placeOrder(): Long {
        val from = orders.findAddresses(54.9701, 73.3801).blockingGet().first()
        val to = orders.searchAddresses("railway").blockingGet().first()
        val route = orders.getTariffs(listOf(from.point.position!!, to.point.position!!)).blockingGet()
        assertTrue(route.distance > 3 && route.tariffs.size == 3 && route.points.size > 2)
        assertEquals(from.point.position, route.points.first())
        val tariff = route.tariffs[1]
        return orders.createOrder(OrderRequest(from, listOf(to.point), tariff.id, tariff.price!!, null, "at the gate", null, 0)).blockingGet()
    }

    @Test
    fun orderRunsThroughItsStates() {
        assertEquals("Lenina Street, 10", orders.findAddresses(54.9701, 73.3801).blockingGet().first().point.toAddress())
        assertTrue(orders.findAddresses(10.0, 10.0).blockingGet().isEmpty())
        val id = placeOrder()
        assertEquals(id, orders.getActiveOrderId())
        // Polls the order ten times; distinct keeps each status at its first appearance, so the
        // order must pass through 1, 2, 7, 3, 5 in that order within those polls, after which no
        // order is active (id 0).
        val states = (1..10).map { orders.getOrderInfo(id).blockingGet() }
        assertEquals(listOf(1, 2, 7, 3, 5), states.map { it.status }.distinct())
        assertNotNull(states.first { it.status == 2 }.carNumber)
        assertEquals(0L, orders.getActiveOrderId())
    }

    @Test
    fun cancelAndPaymentRules() {
        val id = placeOrder()
        AppGraph.orderRepository.cancelOrder(id).blockingAwait()
        assertEquals(6, orders.getOrderInfo(id).blockingGet().status)
        val methods = orders.getPaymentMethods().blockingGet()
        assertEquals(3, methods.size)
        assertTrue(orders.deletePaymentMethod(methods[0].id).fails()) // cash can't be deleted
        assertFalse(orders.deletePaymentMethod(methods[1].id).fails())
        assertEquals(2, orders.getPaymentMethods().blockingGet().size)
        // Paying from the account in debt is refused with a reason.
        val from = orders.findAddresses(54.97, 73.38).blockingGet().first()
        val to = orders.searchAddresses("airport").blockingGet().first()
        // methods was read before the deletion, so methods[2] is still the third original method.
        // A success is mapped to AssertionError and an error is returned as the value, so the cast
        // below fails the test unless the order was rejected.
        val error = orders.createOrder(OrderRequest(from, listOf(to.point), 1, 0.toBigDecimal(), methods[2].id, "", null, 0))
            .map<Throwable> { AssertionError() }.onErrorReturn { it }.blockingGet()
        assertEquals("debt", (error as OrderRejectedException).reason)
    }

    @Test
    fun draftAndMyAddresses() {
        val store = AppGraph.activeOrderStore
        // Destructuring takes the first three results, so the search must return at least three.
        val (a, b, c) = orders.searchAddresses("street").blockingGet()
        store.saveDeparture(a)
        store.addDestination(b)
        store.addDestination(c)
        // Moving the first of two destinations to index 1 swaps them.
        store.moveDestination(0, 1)
        assertEquals(listOf(c.point, b.point), store.destinationPoints)
        store.removeDestinationAt(0)
        assertEquals(listOf(b.point), store.destinationPoints)
        // The second argument is the flat number that is read back below.
        store.setDepartureDetails(model.AddressItem2.AddressDetails("2", "15", "call me"))
        assertEquals("15", store.departure!!.details.flatNumber)

        // History's repeat: the location is handed in first, then the selection is awaited.
        fun select(lat: Double, lon: Double) = AppGraph.locationSource.updateLocation(android.location.Location("t").apply {
            latitude = lat; longitude = lon }).let { AppGraph.userState.observeAddressSelection().blockingGet() }
        assertEquals("Lenina Street, 10", select(54.97, 73.38).text)
        // Coordinates with no address give a selection of kind "stub", and the location provider
        // keeps that last position.
        assertEquals("stub", select(10.0, 10.0).kind)
        assertEquals(10.0, AppGraph.locationProvider.getCurrentLocation()!!.latitude, 0.0)

        val repo = AppGraph.driverRepository
        repo.addAddress(AddressEntity(0, "", AddressData("Home", "Lenina Street, 10", null, GpsPosition(54.97, 73.38)), "15", "2", null, null))
            .blockingAwait()
        assertEquals("Home", repo.getAddresses().blockingGet().single().point.address.poiName)
    }
}
