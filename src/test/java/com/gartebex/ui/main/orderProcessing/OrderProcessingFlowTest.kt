package com.gartebex.ui.main.orderProcessing

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.gartebex.client.millenium.R
import com.gartebex.ui.main.MainActivity
import com.gartebex.ui.main.departureAddressMapScreen.DepartureMapFragment
import com.gartebex.ui.main.orderCreation.OrderCreationMapFragment
import com.gartebex.ui.main.paymentMethods.selection.PaymentSelectionFragment
import com.sun.net.httpserver.HttpServer
import injection.AppGraph
import io.reactivex.rxjava3.core.Single
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import taxiservice.TaxiService
import ui.bonuspayment.BonusPaymentFragment

/** Jobs 17–20: the order in progress follows the service; payment selection lists methods; the bonus sheet loads. */
@RunWith(RobolectricTestRunner::class)
class OrderProcessingFlowTest {
    companion object {
        private lateinit var server: HttpServer
        @BeforeClass @JvmStatic fun start() { server = TaxiService.start() }
        @AfterClass @JvmStatic fun stop() = server.stop(0)
    }

    private fun <T : Any> waitFor(what: String, get: () -> T?): T {
        repeat(800) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("timed out: $what")
    }

    private inline fun <reified F : Fragment> FragmentActivity.shown(): F? =
        supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull { it.isResumed }

    @Test
    fun orderInProgressPaymentAndBonuses() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val departure = waitFor("departure map") { activity.shown<DepartureMapFragment>() }
        waitFor("pin address") { departure.presenter.takeIf { departure.isResumed } }
        Thread.sleep(1500); shadowOf(Looper.getMainLooper()).idle()
        departure.presenter.onAccept()
        val creation = waitFor("order creation") { activity.shown<OrderCreationMapFragment>() }
        AppGraph.activeOrderStore.addDestination((AppGraph.orderRepository.findAddresses(54.985, 73.40) as Single).blockingGet().first())
        creation.presenter.updateOnResume()
        Thread.sleep(1000); shadowOf(Looper.getMainLooper()).idle()
        creation.presenter.onOrderButtonClicked()
        val sheet = waitFor("bonus sheet or order") {
            creation.childFragmentManager.fragments.filterIsInstance<BonusPaymentFragment>().firstOrNull()
                ?: activity.shown<OrderProcessingFragment>()
        }
        if (sheet is BonusPaymentFragment) {
            val balance = waitFor("bonus view") { sheet.view?.findViewById<TextView>(R.id.bonusPaymentIntPartOfBalanceTextView) }
            waitFor("bonus balance") { balance.text.toString().takeIf { it.isNotEmpty() } }
            sheet.presenter.onUseBonusesClick("0")
        }
        val processing = waitFor("order in progress") { activity.shown<OrderProcessingFragment>() }
        val plate = processing.requireView().findViewById<TextView>(R.id.orderStatusRegNumInfoTextView)
        waitFor("car plate") { plate.text.toString().takeIf { it.length > activity.getString(R.string.order_processing_num).length + 1 } }
        processing.presenter.changePaymentMethod()
        val payments = waitFor("payment selection") { activity.shown<PaymentSelectionFragment>() }
        val list = payments.requireView().findViewById<RecyclerView>(R.id.paymentSelectionRecyclerView)
        waitFor("payment methods") { list.adapter?.itemCount?.takeIf { it > 0 } }
        assertTrue(list.adapter!!.itemCount > 0)
    }
}
