/*
 * Runs placed orders through the processing screen against the shared Service. The first test
 * bounds the bonus amount, places the order without bonuses, switches the payment method and
 * checks that the change sheet closes on recreation. The second exercises the fix-price, call,
 * comment, chat and cancel actions, checking each effect in the service's copy of the order. The
 * third follows the order's statuses in the order 1, 2, 7, 3, 5 on a paused choreographer, checks
 * the label, animation or map markers for each, and counts the OrderChangedEvents posted. The zoom
 * buttons are checked only after completion, once no poll moves the map.
 */
package com.gartebex.ui.main.orderProcessing

import android.content.Intent
import android.view.View
import android.widget.TextView
import bus.OrderChangedEvent
import com.airbnb.lottie.LottieAnimationView
import androidx.recyclerview.widget.RecyclerView
import com.gartebex.client.millenium.R
import com.gartebex.ui.main.chat.ChatFragment
import com.gartebex.ui.main.departureAddressMapScreen.DepartureMapFragment
import com.gartebex.ui.main.orderOptions.editOrderComment.EditOrderCommentFragment
import com.gartebex.ui.main.paymentMethods.selection.PaymentSelectionFragment
import injection.AppGraph
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import support.*

/** Jobs 17–20: bonus bounds and continuing without bonuses, the order follows the service and its actions, payment selection lists methods. */
@RunWith(RobolectricTestRunner::class)
class OrderProcessingFlowTest {
    companion object { @ClassRule @JvmField val service = Service() }

    @Test
    fun bonusesOrderInProgressAndPayment() {
        val (activity, creation) = orderCreation()
        val sheet = creation.bonusSheet()
        val amount = sheet.find<TextView>(R.id.bonusPaymentBonusForPayEditText)
        fun tap(id: Int) = sheet.find<View>(id).performClick()
        // Max is read after pressing its button. The price's digits, for example "350 ₽" giving
        // "350", ask the service for its own max at that price.
        tap(R.id.bonusPaymentSetMaxBonusLinearLayout); val max = amount.text.toString()
        val price = creation.find<TextView>(R.id.fragmentOrderCreationButtonOrderBottomTextView).text.filter(Char::isDigit)
        assertTrue(service("bonuses?price=$price").contains("\"max\":$max}"))
        // Plus at max and minus at min leave the amount unchanged; erasing sets "0".
        tap(R.id.bonusPaymentPlusBonusImageView); assertEquals(max, amount.text.toString())
        tap(R.id.bonusPaymentSetMinBonusLinearLayout); val min = amount.text.toString()
        tap(R.id.bonusPaymentMinusBonusImageView); assertEquals(min, amount.text.toString())
        tap(R.id.bonusPaymentEraseBonusOptionalImageView); assertEquals("0", amount.text.toString())
        tap(R.id.bonusPaymentUseBonusesTextView)
        val processing = activity.awaitScreen<OrderProcessingFragment>()
        // Continuing with zero bonuses leaves no balance set on the draft.
        assertFalse(AppGraph.activeOrderStore.isBalanceSet)

        val plate = processing.find<TextView>(R.id.orderStatusRegNumInfoTextView)
        // The plate counts as loaded only when the text is longer than the label plus one
        // character, so at least one more character follows the label and a separator.
        waitFor("car plate") { plate.text.takeIf { it.length > activity.getString(R.string.order_processing_num).length + 1 } }
        processing.tap(R.id.orderStatusButtonChangeOrderTextView)
        tapInDialog(R.id.dialogChangeOrderParamsChangePaymentMethodTextView)
        val list = activity.awaitScreen<PaymentSelectionFragment>().find<RecyclerView>(R.id.paymentSelectionRecyclerView)
        // Choosing method position 1 and "use for pay" must reach the service as payment id 2.
        waitFor("payment methods") { list.findViewHolderForAdapterPosition(1) }.itemView.performClick()
        tapInDialog(R.id.paymentOptionTypeUseForPayView)
        activity.awaitScreen<OrderProcessingFragment>()
        val id = processing.requireArguments().getLong("idOrderInfo")
        assertTrue(service("orders/$id").contains("\"payment\":{\"id\":2,"))

        processing.tap(R.id.orderStatusButtonChangeOrderTextView)
        // The change sheet is recognised by its close icon.
        val changeSheet = waitFor("change sheet") { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.dialogChangeOrderParamsCloseImageView) != null } }
        activity.recreate() // a rotation closes the sheet with the screen it was shown over
        waitFor("sheet closed") { true.takeIf { !changeSheet.isShowing } }
    }

    @Test
    fun actionsOfAnOrderInProgress() {
        val (activity, id) = openPlacedOrder()
        var processing = activity.awaitScreen<OrderProcessingFragment>()
        fun tap(view: Int) = processing.tap(view)
        fun order() = service("orders/$id")

        val cost = processing.find<TextView>(R.id.orderStatusCostValueTextView)
        // Waits until the cost has loaded and the fix-price control is shown.
        waitFor("order and its fix-price button") { cost.text.takeIf { it.isNotEmpty() && processing.find<View>(R.id.orderStatusFixPriceSceneRoot).isShown } }
        tap(R.id.orderStatusFixedPriceImageView)
        waitFor("fix-price dialog") { processing.view?.findViewById<View>(R.id.orderStatusPlusPriceImageView) }
        val price = processing.find<TextView>(R.id.orderStatusPriceTextView)
        val lowest = price.text.toString()
        // Minus at the lowest price leaves it unchanged. Plus, plus, minus then ends one step
        // above the lowest.
        tap(R.id.orderStatusMinusPriceImageView); assertEquals(lowest, price.text.toString())
        tap(R.id.orderStatusPlusPriceImageView); tap(R.id.orderStatusPlusPriceImageView); tap(R.id.orderStatusMinusPriceImageView)
        assertNotEquals(lowest, price.text.toString())
        tap(R.id.orderStatusPriceDismissImageView)
        // Dismissing the dialog sends the fixed price, so the service's fixedPrice stops being
        // null.
        waitFor("fixed price sent") { order().takeIf { !it.contains("\"fixedPrice\":null") } }

        tap(R.id.orderStatusCallImageView)
        // The started intent wraps the dial intent under EXTRA_INTENT, and its data is the tel:
        // URI.
        val dial = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("tel:+73812000000", dial.dataString)

        tap(R.id.orderStatusButtonChangeOrderTextView)
        tapInDialog(R.id.dialogChangeOrderParamsChangeCommentTextView)
        activity.awaitScreen<EditOrderCommentFragment>()
        activity.onBackPressed()
        // Each return from another screen re-awaits the processing screen, replacing the
        // reference.
        processing = activity.awaitScreen()

        tap(R.id.orderStatusChatImageView)
        activity.awaitScreen<ChatFragment>()
        activity.onBackPressed()
        processing = activity.awaitScreen()

        tap(R.id.orderStatusButtonDeleteOrderTextView)
        // Confirming the cancel returns to the departure map and leaves the service's order at
        // status 6.
        tapInDialog(android.R.id.button1)
        activity.awaitScreen<DepartureMapFragment>()
        assertTrue(order().contains("\"status\":6"))
    }

    /**
     * Each status the screen polls shows its state: searching (animated), car assigned with its time, waiting,
     * riding (the map shows the stops, the route and the car between them), completed; each change is posted; the zoom
     * buttons zoom the map.
     */
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE) // Lottie plays only in a shown window: native graphics here
    fun statusesShowTheirStates() {
        val (activity, id) = openPlacedOrder()
        ShadowChoreographer.setPaused(true) // frames wait for idle(ms), else one idle runs an animation to its end
        // The test observer records every OrderChangedEvent posted from here on.
        val changes = AppGraph.rxBus.observe(OrderChangedEvent::class.java).test()
        val processing = activity.awaitScreen<OrderProcessingFragment>()
        val state = processing.find<TextView>(R.id.orderStatusStateTextView)
        val (from, to) = GeoPoint(54.97, 73.38) to GeoPoint(54.9397, 73.3869)
        // Formatting with an empty argument gives the assigned label without a time. Status 2 is
        // paired with 0 so that it checks for that prefix followed by a time.
        val assigned = activity.getString(R.string.car_assigned_time, "")
        listOf(1 to R.string.core_order_state_create, 2 to 0, 7 to R.string.core_order_state_waiting,
            3 to R.string.core_order_state_work, 5 to R.string.core_order_state_completed).forEach { (status, text) ->
            waitFor<String>("state of $status") { state.text.toString().takeIf { if (text == 0) it.startsWith(assigned) && it != assigned else it == activity.getString(text) } }
            if (status == 1) {
                // Each try advances one 16 ms frame until the animation is shown and running. The
                // choreographer is then unpaused for the remaining statuses.
                waitFor("searching animation") { idle(16); processing.find<LottieAnimationView>(R.id.orderStatusLottieAnimationView).takeIf { it.isShown && it.isAnimating } }
                ShadowChoreographer.setPaused(false)
            }
            // The car sits halfway between the stops: (54.97 + 54.9397) / 2 = 54.95485 and (73.38
            // + 73.3869) / 2 = 73.38345. The route is exactly from → to.
            if (status == 3) processing.find<MapView>(R.id.osmMapView).overlays.let { map ->
                val car = GeoPoint((54.97 + 54.9397) / 2, (73.38 + 73.3869) / 2)
                assertEquals(listOf(from, to, car), map.filterIsInstance<Marker>().map { it.position })
                assertTrue(map.any { it is Polyline && it.points == listOf(from, to) })
            }
        }
        // At least four changes were posted, and all of them for this order.
        assertTrue(changes.values().size >= 4 && changes.values().all { it.orderId == id })
        // Zoom once the order is completed: no poll fits the map to a moved car any more.
        val map = processing.find<MapView>(R.id.osmMapView)
        val zoom = map.zoomLevelDouble
        // Minus lowers the zoom by exactly 1, and plus brings it back to the start.
        processing.tap(R.id.orderStatusZoomMinusImageView); waitFor("zoomed out") { map.zoomLevelDouble.takeIf { it == zoom - 1 } }
        processing.tap(R.id.orderStatusZoomPlusImageView); waitFor("zoomed in") { map.zoomLevelDouble.takeIf { it == zoom } }
    }
}
