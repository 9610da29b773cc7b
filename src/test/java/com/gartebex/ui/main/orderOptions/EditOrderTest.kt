/*
 * Covers editing the options and comment of an order before and after it is placed, and changing a
 * riding order's destination. Option and comment screens share the editOrderRecyclerView list,
 * read through the row() helper, and return to the screen that opened them. Every test ends by
 * reading the order back from the service to prove the change was sent. The service's status steps
 * are slowed by pollsPerStep so that a status lasts long enough for the screen to catch it.
 */
package com.gartebex.ui.main.orderOptions

import android.view.*
import android.widget.*
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import base.RowHolder
import com.gartebex.client.millenium.R
import com.gartebex.ui.main.geocoding.GeocodingFragment
import com.gartebex.ui.main.orderCreation.OrderCreationMapFragment
import com.gartebex.ui.main.orderOptions.editOrderComment.EditOrderCommentFragment
import com.gartebex.ui.main.orderOptions.editOrderOptions.EditOrderOptionsFragment
import com.gartebex.ui.main.orderProcessing.OrderProcessingFragment
import com.gartebex.ui.main.orderProcessing.destinationAddresses.ProcessingDestinationAddressFragment
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import support.*

/** Options and comment of a new order, the comment of one in progress, a ride's destination. */
@RunWith(RobolectricTestRunner::class)
class EditOrderTest {
    companion object { @ClassRule @JvmField val service = Service(pollsPerStep = 10) } // a status outlasts its change

    // Works for any fragment whose list has the id editOrderRecyclerView. The options screen and
    // ProcessingDestinationAddressFragment both use it.
    private fun Fragment.row(i: Int) = waitFor("row $i") { find<RecyclerView>(R.id.editOrderRecyclerView).findViewHolderForAdapterPosition(i) as RowHolder? }

    @Test
    fun optionsAndCommentOfANewOrder() {
        val (activity, start) = orderCreation()
        start.tap(R.id.optionsLinearLayout)
        var options = activity.awaitScreen<EditOrderOptionsFragment>()
        // Row 1 toggles an option (the order later sent carries only "pet"); row 3 opens the
        // comment editor.
        options.row(1).itemView.performClick()
        options.row(3).itemView.performClick()
        val editor = activity.awaitScreen<EditOrderCommentFragment>()
        editor.find<EditText>(R.id.editOrderCommentEditText).setText("call me")
        editor.tap(R.id.editOrderDoneTextView)
        options = activity.awaitScreen()
        // Back on options, row 3 shows the entered comment as its title.
        assertEquals("call me", options.row(3).title.text.toString())
        options.tap(R.id.editOrderDoneTextView)
        val creation = activity.awaitScreen<OrderCreationMapFragment>()
        assertEquals("1", creation.find<TextView>(R.id.fragmentOrderCreationOptionsCountTextView).text.toString())
        assertEquals(View.VISIBLE, creation.find<View>(R.id.fragmentOrderCreationOptionsCommentCheckMarkImageView).visibility)
        // Using bonuses from the sheet places the order. The processing screen's idOrderInfo
        // argument then names the order to read back.
        creation.bonusSheet().find<View>(R.id.bonusPaymentUseBonusesTextView).performClick()
        val order = service("orders/" + activity.awaitScreen<OrderProcessingFragment>().requireArguments().getLong("idOrderInfo"))
        // The order JSON is the failure message, so a mismatch shows what was sent.
        assertTrue(order, order.contains("\"comment\":\"call me\"") && order.contains("\"options\":[\"pet\"]"))
    }

    @Test
    fun commentOfAnOrderInProgress() {
        val (activity, id) = openPlacedOrder()
        val start = activity.awaitScreen<OrderProcessingFragment>()
        // A placed order's comment is "at the gate", and the editor opens prefilled with it.
        waitFor("comment") { start.find<TextView>(R.id.orderStatusCommentRouteContTextView).text.takeIf { it == "at the gate" } }
        start.tap(R.id.orderStatusButtonChangeOrderTextView)
        tapInDialog(R.id.dialogChangeOrderParamsChangeCommentTextView)
        val editor = activity.awaitScreen<EditOrderCommentFragment>()
        editor.find<EditText>(R.id.editOrderCommentEditText).apply { assertEquals("at the gate", text.toString()); setText("by the door") }
        editor.tap(R.id.editOrderDoneTextView)
        val processing = activity.awaitScreen<OrderProcessingFragment>()
        waitFor("new comment") { processing.find<TextView>(R.id.orderStatusCommentRouteContTextView).text.takeIf { it == "by the door" } }
        assertTrue(service("orders/$id").contains("\"comment\":\"by the door\""))
    }

    @Test
    fun destinationOfARide() {
        val (activity, id) = openPlacedOrder()
        val processing = activity.awaitScreen<OrderProcessingFragment>()
        // The service's status is waited for first, then its state on screen.
        waitFor("ride") { service("orders/$id").takeIf { it.contains("\"status\":3") } }
        waitFor("ride shown") { processing.find<TextView>(R.id.orderStatusStateTextView).text.takeIf { it == activity.getString(R.string.core_order_state_work) } }
        processing.tap(R.id.orderStatusButtonChangeOrderTextView)
        tapInDialog(R.id.dialogChangeOrderParamsDestinationAddressesTextView)
        // Row 0 of the ride's destinations is replaced by the "Mira" result.
        activity.awaitScreen<ProcessingDestinationAddressFragment>().row(0).itemView.performClick()
        activity.awaitScreen<GeocodingFragment>().pick("Mira")
        val screen = activity.awaitScreen<ProcessingDestinationAddressFragment>()
        waitFor("new destination") { screen.row(0).title.text.takeIf { it == "Mira Avenue, 19" } }
        activity.onBackPressed()
        val check = activity.awaitScreen<OrderProcessingFragment>()
        // Once the ride completes, the service's order carries the new address.
        assertTrue(waitFor("completed") { service("orders/$id").takeIf { it.contains("\"status\":5") } }.contains("\"address\":\"Mira Avenue, 19\""))
        // getChildAt(childCount - 1) picks the check's last address row. On an empty container
        // that index is -1 and yields null, so waitFor keeps polling.
        waitFor("new destination on the check") { check.view?.findViewById<ViewGroup>(R.id.addressContainerLinearLayout)
            ?.let { it.getChildAt(it.childCount - 1)?.findViewById<TextView>(R.id.itemAddressRowNameTextView)?.text }?.takeIf { it == "University" } }
    }
}
