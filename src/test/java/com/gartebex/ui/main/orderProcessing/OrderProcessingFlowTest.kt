package com.gartebex.ui.main.orderProcessing

import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gartebex.client.millenium.R
import com.gartebex.ui.main.departureAddressMapScreen.DepartureMapFragment
import com.gartebex.ui.main.orderCreation.OrderCreationMapFragment
import com.gartebex.ui.main.paymentMethods.selection.PaymentSelectionFragment
import injection.AppGraph
import io.reactivex.rxjava3.core.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import support.*
import ui.bonuspayment.BonusPaymentFragment

/** Jobs 17–20: bonus bounds and continuing without bonuses, the order follows the service, payment selection lists methods. */
@RunWith(RobolectricTestRunner::class)
class OrderProcessingFlowTest {
    companion object { @ClassRule @JvmField val service = Service() }

    @Test
    fun bonusesOrderInProgressAndPayment() {
        val activity = launchMain()
        val departure = activity.awaitScreen<DepartureMapFragment>()
        val line = departure.find<TextView>(R.id.departureMapFragmentAddressTextView)
        waitFor("pin address") { line.text.takeIf { it.isNotEmpty() && it != activity.getString(R.string.point_to_maps) } }
        departure.find<View>(R.id.departureMapFragmentAcceptImageView).performClick()
        val creation = activity.awaitScreen<OrderCreationMapFragment>()
        AppGraph.activeOrderStore.addDestination((AppGraph.orderRepository.findAddresses(54.985, 73.40) as Single).blockingGet().first())
        creation.presenter.updateOnResume()
        val distance = creation.find<TextView>(R.id.fragmentOrderCreationRouteInformationTextView)
        waitFor("route distance") { distance.text.takeIf { it.isNotEmpty() } }
        SystemClock.sleep(600)
        creation.find<View>(R.id.fragmentOrderCreationButtonLinearLayout).performClick()
        val sheet = waitFor("bonus sheet") { creation.childFragmentManager.fragments.filterIsInstance<BonusPaymentFragment>().firstOrNull() }
        waitFor("bonus balance") { sheet.view?.findViewById<TextView>(R.id.bonusPaymentIntPartOfBalanceTextView)?.text?.takeIf { it.isNotEmpty() } }
        val amount = sheet.find<TextView>(R.id.bonusPaymentBonusForPayEditText)
        fun tap(id: Int) = sheet.find<View>(id).performClick()
        tap(R.id.bonusPaymentSetMaxBonusLinearLayout); val max = amount.text.toString()
        tap(R.id.bonusPaymentPlusBonusImageView); assertEquals(max, amount.text.toString())
        tap(R.id.bonusPaymentSetMinBonusLinearLayout); val min = amount.text.toString()
        tap(R.id.bonusPaymentMinusBonusImageView); assertEquals(min, amount.text.toString())
        tap(R.id.bonusPaymentEraseBonusOptionalImageView); assertEquals("0", amount.text.toString())
        tap(R.id.bonusPaymentUseBonusesTextView)
        val processing = activity.awaitScreen<OrderProcessingFragment>()
        assertFalse(AppGraph.activeOrderStore.isBalanceSet)

        val plate = processing.find<TextView>(R.id.orderStatusRegNumInfoTextView)
        waitFor("car plate") { plate.text.takeIf { it.length > activity.getString(R.string.order_processing_num).length + 1 } }
        processing.presenter.changePaymentMethod()
        val list = activity.awaitScreen<PaymentSelectionFragment>().find<RecyclerView>(R.id.paymentSelectionRecyclerView)
        waitFor("payment methods") { list.adapter?.itemCount?.takeIf { it > 0 } }
    }
}
