/*
 * Exercises the order creation screen against the shared Service. The first test picks a
 * destination and a departure, switches tariffs and opens a tariff's description, cycles the day
 * of a scheduled time and sets options and a comment. The second places the order repeatedly so
 * that each refusal from the service shows its own dialog. Address picks go through
 * GeocodingFragment and come back to a freshly awaited creation screen, so callers replace their
 * reference after each pick. Store changes made directly in AppGraph.activeOrderStore reach the
 * screen only through presenter.updateOnResume or a new attempt to place the order.
 */
package com.gartebex.ui.main.orderCreation

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.gartebex.client.millenium.R
import com.gartebex.ui.main.MainActivity
import com.gartebex.ui.main.departureAddressMapScreen.DepartureMapFragment
import com.gartebex.ui.main.geocoding.GeocodingFragment
import com.gartebex.ui.main.paymentMethods.replenishment.ReplenishmentFragment
import injection.AppGraph
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import support.*
import ui.bonuspayment.BonusPaymentFragment

/** Jobs 14–15: what order creation shows and changes; the service's refusals as dialogs; back. */
@RunWith(RobolectricTestRunner::class)
class OrderCreationTest {
    companion object { @ClassRule @JvmField val service = Service() }

    /**
     * Taps an address line, picks the query in geocoding and returns the creation screen shown
     * after it, which may be a new instance.
     */
    private fun MainActivity.pick(creation: OrderCreationMapFragment, line: Int, query: String): OrderCreationMapFragment {
        creation.tap(line)
        awaitScreen<GeocodingFragment>().pick(query)
        return awaitScreen()
    }

    /**
     * Waits for a showing AlertDialog whose message is the given string, then runs the main
     * looper's pending tasks before the caller presses a button.
     */
    private fun MainActivity.dialog(message: Int): AlertDialog = waitFor(getString(message)) {
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text == getString(message) }
    }.also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun addressesTariffTimeAndOptions() {
        val (activity, start) = orderCreation()
        var creation = activity.pick(start, R.id.fragmentOrderCreationAddressDestinationLinerLayout, "Privokzalnaya")
        // The picked destination is stored in the draft at once.
        assertEquals(listOf("Privokzalnaya Square, 1"), AppGraph.activeOrderStore.destinations.map { it.point.toAddress() })
        // The route line fills only after the route is computed. Waiting for it is what makes the
        // following no-dialog check meaningful.
        waitFor("route distance") { creation.find<TextView>(R.id.fragmentOrderCreationRouteInformationTextView).text.takeIf { it.isNotEmpty() } }
        assertNull("no order was refused for its price", ShadowDialog.getLatestDialog())
        assertEquals(activity.getColor(R.color.text_white), creation.find<TextView>(R.id.fragmentOrderCreationAddressDestinationNameTextView).currentTextColor)
        // Changing the departure leaves the destinations alone, as the count of 1 below confirms.
        creation = activity.pick(creation, R.id.fragmentOrderCreationDepartureAddressLinerLayout, "Lenina Street, 10")
        assertEquals("Lenina Street, 10", creation.find<TextView>(R.id.fragmentOrderCreationAddressNameTextView).text.toString())
        assertEquals(1, AppGraph.activeOrderStore.destinations.size)

        val price = creation.find<TextView>(R.id.fragmentOrderCreationButtonOrderBottomTextView)
        // The first tariff's price is kept so that selecting another tariff can be shown to change
        // it.
        val first = waitFor("tariff price") { price.text.toString().takeIf { it.isNotEmpty() } }
        val tariffs = creation.find<RecyclerView>(R.id.fragmentOrderCreationTariffsRecyclerView)
        waitFor("tariff rows") { tariffs.findViewHolderForAdapterPosition(1) }.itemView.performClick()
        assertNotEquals(first, price.text.toString())
        // A second tap on the already selected tariff opens its description, which must lie fully
        // below the toolbar.
        idle(); tariffs.findViewHolderForAdapterPosition(1)!!.itemView.performClick(); idle()
        val description = creation.find<View>(R.id.fragmentOrderCreationTariffDescriptionView)
        assertTrue(description.visibility == View.VISIBLE && description.top >= creation.find<View>(R.id.toolbar).bottom)
        description.findViewById<View>(R.id.tariffDescriptionSelect).performClick()

        creation.tap(R.id.fragmentOrderCreationTimeOrderImageView)
        val day = creation.find<TextView>(R.id.fragmentOrderCreationTimerDayTextView)
        // Reads the day label four times, tapping the day line after each read. Three distinct
        // values with the fourth equal to the first means the line cycles through three days and
        // wraps.
        val days = (1..4).map { day.text.toString().also { creation.tap(R.id.fragmentOrderCreationTimerLinerLayout) } }
        assertEquals(3, days.toSet().size); assertEquals(days[0], days[3])
        creation.tap(R.id.fragmentOrderCreationTimerCloseImageView)
        // Closing the timer brings the clock icon back.
        assertEquals(View.VISIBLE, creation.find<View>(R.id.fragmentOrderCreationTimeOrderImageView).visibility)

        // The store is set directly, and updateOnResume makes the screen re-read it. One option
        // gives the count "1", and the non-empty comment shows the check mark.
        AppGraph.activeOrderStore.setOptions(listOf("child_seat")); AppGraph.activeOrderStore.setComment("at the gate")
        creation.presenter.updateOnResume()
        assertEquals("1", creation.find<TextView>(R.id.fragmentOrderCreationOptionsCountTextView).text.toString())
        assertEquals(View.VISIBLE, creation.find<View>(R.id.fragmentOrderCreationOptionsCommentCheckMarkImageView).visibility)
    }

    @Test
    fun refusalsShowTheirDialogs() {
        val (activity, start) = orderCreation()
        var creation = activity.pick(start, R.id.fragmentOrderCreationAddressDestinationLinerLayout, "Privokzalnaya")
        waitFor("route distance") { creation.find<TextView>(R.id.fragmentOrderCreationRouteInformationTextView).text.takeIf { it.isNotEmpty() } }
        // Methods are chosen by id from what the repository returns, 3 first and 1 later.
        val methods = AppGraph.orderRepository.getPaymentMethods().blockingGet()
        AppGraph.activeOrderStore.setPaymentMethod(methods.first { it.id == 3L })

        creation.tap(R.id.fragmentOrderCreationButtonLinearLayout)
        val sheet = waitFor("bonus sheet") { creation.childFragmentManager.fragments.filterIsInstance<BonusPaymentFragment>().firstOrNull() }
        // The sheet is used only after the balance has loaded.
        waitFor("bonus balance") { sheet.view?.findViewById<TextView>(R.id.bonusPaymentIntPartOfBalanceTextView)?.text?.takeIf { it.isNotEmpty() } }
        // Erasing the bonus amount and then using bonuses brings up the in-debt dialog, whose
        // positive button leads to replenishment.
        sheet.find<View>(R.id.bonusPaymentEraseBonusOptionalImageView).performClick()
        sheet.find<View>(R.id.bonusPaymentUseBonusesTextView).performClick()
        activity.dialog(R.string.dialog_alert_in_debt_info).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        activity.awaitScreen<ReplenishmentFragment>()
        activity.onBackPressed()
        // Back returns to a possibly new creation screen, so the reference is replaced.
        creation = activity.awaitScreen()
        creation.tap(R.id.fragmentOrderCreationButtonLinearLayout) // still in debt: the dialog shows again
        activity.dialog(R.string.dialog_alert_in_debt_info).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()

        // The two-argument call gives the service a top-up of 200 for method 3. The next attempt
        // is then refused for lack of money instead of debt.
        service("payments/3/topup", """{"amount":200}""")
        creation.tap(R.id.fragmentOrderCreationButtonLinearLayout)
        activity.dialog(R.string.not_enough_money).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        AppGraph.activeOrderStore.setPaymentMethod(methods.first { it.id == 1L })
        // Method 1 plus an extra destination changes the route, so the next attempt is met with
        // the price-change dialog.
        AppGraph.activeOrderStore.addDestination(AppGraph.orderRepository.searchAddresses("Lenina Street, 24").blockingGet().first())
        creation.tap(R.id.fragmentOrderCreationButtonLinearLayout)
        activity.dialog(R.string.price_change).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        activity.onBackPressed()
        // Back from creation ends on the departure map.
        activity.awaitScreen<DepartureMapFragment>()
    }
}
