package app.data.impl

import com.sun.net.httpserver.HttpServer
import dto.OrderRejectedException
import dto.OrderRequest
import entities.AddressEntity
import injection.AppGraph
import model.AddressData
import models.GpsPosition
import models.RatingSubmitRequest
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import io.reactivex.rxjava3.core.Completable
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import taxiservice.TaxiService

/** The graph's repositories against the taxi-service stand-in: what the app sends changes what it answers next. */
@RunWith(RobolectricTestRunner::class)
class WiringDataTest {
    companion object {
        private lateinit var server: HttpServer
        @BeforeClass @JvmStatic fun start() { server = TaxiService.start(8089, pollsPerStep = 1) }
        @AfterClass @JvmStatic fun stop() = server.stop(0)
    }

    private fun Completable.fails() = runCatching { blockingAwait() }.isFailure
    private val orders get() = AppGraph.orderRepository

    private fun placeOrder(): Long {
        val from = orders.findAddresses(54.9701, 73.3801).blockingGet().first()
        val to = orders.searchAddresses("railway").blockingGet().first()
        val route = orders.getTariffs(listOf(from.point.position!!, to.point.position!!)).blockingGet()
        assertTrue(route.distance > 3 && route.tariffs.size == 3 && route.points.size > 2)
        val tariff = route.tariffs[1]
        return orders.createOrder(OrderRequest(from, listOf(to.point), tariff.id, tariff.price!!, null, "at the gate", null, 0)).blockingGet()
    }

    @Test
    fun orderRunsThroughItsStatesThenRatingAndHistory() {
        assertEquals("Lenina Street, 10", orders.findAddresses(54.9701, 73.3801).blockingGet().first().point.toAddress())
        assertTrue(orders.findAddresses(10.0, 10.0).blockingGet().isEmpty())
        val id = placeOrder()
        assertEquals(id, orders.getActiveOrderId())
        val states = (1..6).map { orders.getOrderInfo(id).blockingGet() }
        assertEquals(listOf(2, 7, 3, 5, 5, 5), states.map { it.status })
        assertNotNull(states[0].carNumber)
        assertEquals(0L, orders.getActiveOrderId())

        val finished = orders.getOrderInfoFinished(id).blockingGet()
        assertEquals("at the gate", finished.title)
        assertTrue(finished.couriers.isNotEmpty() && finished.orderSum.signum() > 0)
        assertTrue(AppGraph.orderInfoUseCase.getOrderInfo(id).blockingGet().track!!.coordinates!!.size > 2)

        val rating = AppGraph.ratingStorage
        rating.setRating(5)
        assertEquals(5, rating.getRating())
        val texts = rating.submitRating(5).blockingGet().first().suggestions.map { it.text }
        assertTrue("Clean car" in texts)
        assertFalse(rating.sendRating(id, RatingSubmitRequest(5, null, listOf("Clean car"))).fails())
        assertTrue(rating.sendRating(id, RatingSubmitRequest(4, null, emptyList())).fails()) // already rated: fails

        assertFalse(AppGraph.historyRepository.deleteHistoryOrder(id).fails())
        assertTrue(AppGraph.historyRepository.deleteHistoryOrder(id).fails()) // gone: fails
    }

    @Test
    fun cancelDispatcherPaymentsAndBonuses() {
        val id = placeOrder()
        AppGraph.orderRepository.cancelOrder(id).blockingAwait()
        assertEquals(6, orders.getOrderInfo(id).blockingGet().status)
        assertFalse(orders.requestDispatcherCall().fails())
        assertTrue(orders.requestDispatcherCall().fails())
        val methods = orders.getPaymentMethods().blockingGet()
        assertEquals(3, methods.size)
        assertTrue(orders.deletePaymentMethod(methods[0].id).fails()) // cash can't be deleted
        assertFalse(orders.deletePaymentMethod(methods[1].id).fails())
        assertEquals(2, orders.getPaymentMethods().blockingGet().size)
        // Paying from the account in debt is refused with a reason.
        val from = orders.findAddresses(54.97, 73.38).blockingGet().first()
        val to = orders.searchAddresses("airport").blockingGet().first()
        val error = orders.createOrder(OrderRequest(from, listOf(to.point), 1, 0.toBigDecimal(), methods[2].id, "", null, 0))
            .map<Throwable> { AssertionError() }.onErrorReturn { it }.blockingGet()
        assertEquals("debt", (error as OrderRejectedException).reason)

        assertEquals("CASHBACK", AppGraph.loyaltyRepository.getLoyaltyProgram().blockingGet().type)
        assertEquals("Alex", AppGraph.profileStore.getName())
        assertTrue(AppGraph.userState.isRegistered())
        assertTrue(AppGraph.loyaltyRepository.getLoyaltyStatus().blockingGet().balance.signum() > 0)
        assertTrue(AppGraph.driverRepository.getNearbyDrivers(54.97, 73.38).blockingGet().isNotEmpty())
    }

    @Test
    fun draftAndMyAddresses() {
        val store = AppGraph.activeOrderStore
        val (a, b, c) = orders.searchAddresses("street").blockingGet()
        store.saveProfile(a)
        store.removeProfile(b)
        store.addDestination(c)
        store.setSize(0, 1)
        assertEquals(listOf(c.point, b.point), store.pendingIds)
        store.setTariffId(0)
        assertEquals(listOf(b.point), store.pendingIds)
        store.setRoute(model.AddressItem2.AddressDetails("2", "15", "call me"))
        assertEquals("15", store.departure!!.details.flatNumber)

        // History's repeat: the location is handed in first, then the selection is awaited.
        fun select(lat: Double, lon: Double) = AppGraph.locationSource.updateLocation(android.location.Location("t").apply {
            latitude = lat; longitude = lon }).let { AppGraph.userState.observeAddressSelection().blockingGet() }
        assertEquals("Lenina Street, 10", select(54.97, 73.38).text)
        assertEquals("stub", select(10.0, 10.0).kind)
        assertEquals(10.0, AppGraph.locationProvider.getCurrentLocation()!!.latitude, 0.0)

        val repo = AppGraph.driverRepository
        repo.addAddress(AddressEntity(0, "", AddressData("Home", "Lenina Street, 10", null, GpsPosition(54.97, 73.38)), "15", "2", null, null))
            .blockingAwait()
        assertEquals("Home", repo.getDriverList().blockingGet().single().point.address.poiName)
    }
}
