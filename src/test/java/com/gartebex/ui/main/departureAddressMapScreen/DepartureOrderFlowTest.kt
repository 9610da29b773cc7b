package com.gartebex.ui.main.departureAddressMapScreen

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.gartebex.client.millenium.R
import com.gartebex.ui.main.MainActivity
import com.gartebex.ui.main.orderCreation.OrderCreationMapFragment
import com.gartebex.ui.main.orderProcessing.OrderProcessingFragment
import com.sun.net.httpserver.HttpServer
import injection.AppGraph
import io.reactivex.rxjava3.core.Single
import org.junit.AfterClass
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import taxiservice.TaxiService

/** Jobs 12 and 14: the pin gets the service's address, accept opens order creation, the order is created. */
@RunWith(RobolectricTestRunner::class)
class DepartureOrderFlowTest {
    companion object {
        private lateinit var server: HttpServer
        @BeforeClass @JvmStatic fun start() { server = TaxiService.start() }
        @AfterClass @JvmStatic fun stop() = server.stop(0)
    }

    private fun <T : Any> waitFor(what: String, get: () -> T?): T {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("timed out: $what")
    }

    private inline fun <reified F : Fragment> FragmentActivity.shown(): F? =
        supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull { it.isResumed }

    @Test
    fun pickDepartureThenPlaceOrder() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val departure = waitFor("departure map") { activity.shown<DepartureMapFragment>() }
        val line = departure.requireView().findViewById<TextView>(R.id.departureMapFragmentAddressTextView)
        val prompt = activity.getString(R.string.point_to_maps)
        waitFor("pin address") { line.text.toString().takeIf { it.isNotEmpty() && it != prompt } }
        assertNotEquals(prompt, line.text.toString())

        departure.presenter.onAccept()
        val creation = waitFor("order creation") { activity.shown<OrderCreationMapFragment>() }
        val price = creation.requireView().findViewById<TextView>(R.id.fragmentOrderCreationButtonOrderBottomTextView)
        waitFor("tariff price") { price.takeIf { it.visibility == View.VISIBLE && it.text.isNotEmpty() } }

        // A destination, as the geocoding screen stores it; order creation re-reads the draft on resume.
        val stop = (AppGraph.orderRepository.findAddresses(54.985, 73.40) as Single).blockingGet().first()
        AppGraph.activeOrderStore.addDestination(stop)
        creation.presenter.updateOnResume()
        val distance = creation.requireView().findViewById<TextView>(R.id.fragmentOrderCreationRouteInformationTextView)
        waitFor("route distance") { distance.text.toString().takeIf { it.isNotEmpty() } }

        creation.presenter.onOrderButtonClicked() // may open the bonus sheet first
        creation.presenter.onOrderButtonClicked()
        val processing = waitFor("order in progress") { activity.shown<OrderProcessingFragment>() }
        assertTrue(processing.isResumed)
    }
}
