/*
 * Drives the history details screen end to end under Robolectric. Each test launches the main
 * activity, waits for the departure map, creates a finished order with completedOrder(), then
 * opens it through open(), which expects that order as the first history row. One test checks what
 * the details show, including the price, comment, addresses, receipt and map track. Two others
 * share departureAfter() to check where the repeat and reverse buttons leave order creation. The
 * last deletes the order and reads the service's history back to confirm it is gone.
 */
package com.gartebex.ui.main.history.historyDetails

import android.view.View
import base.RowHolder
import android.view.ViewGroup
import android.widget.TextView
import com.gartebex.client.millenium.R
import com.gartebex.ui.main.MainActivity
import com.gartebex.ui.main.departureAddressMapScreen.DepartureMapFragment
import com.gartebex.ui.main.orderCreation.OrderCreationMapFragment
import com.gartebex.ui.main.ordersList.OrdersListFragment
import com.gartebex.ui.navigation.OrdersListScreen
import androidx.recyclerview.widget.RecyclerView
import injection.AppGraph
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Polyline
import org.robolectric.RobolectricTestRunner
import support.*

/** Jobs 21–22: a finished order's details with its track; repeat and reverse open order creation; delete. */
@RunWith(RobolectricTestRunner::class)
class HistoryDetailsTest {
    // One Service serves every test in the class; calling service("path") returns what it
    // currently holds at that path, which is how the tests check what the app sent.
    companion object { @ClassRule @JvmField val service = Service() }

    /** The newest order of the history list (the drawer's history row opens it). */
    private fun open(activity: MainActivity): HistoryDetailsFragment {
        // Going through the router skips the drawer; awaitScreen then blocks until the orders list
        // is the shown screen and returns it.
        AppGraph.router.navigateTo(OrdersListScreen())
        val list = activity.awaitScreen<OrdersListFragment>().find<RecyclerView>(R.id.ordersListRecyclerView)
        // waitFor retries until the block gives a non-null value. Position 0 has no holder until
        // the adapter has loaded and laid out rows, and the nullable cast keeps that case as null
        // instead of throwing.
        val row = waitFor("history rows") { list.findViewHolderForAdapterPosition(0) as RowHolder? }
        // Row 0 must be the order completedOrder just made, so this title pins both the
        // newest-first order and the "from → to" format.
        assertEquals("Lenina Street, 10 → Privokzalnaya Square, 1", row.title.text.toString())
        row.itemView.performClick()
        return activity.awaitScreen()
    }

    @Test
    fun showsFinishedOrderWithTrack() {
        val activity = launchMain()
        activity.awaitScreen<DepartureMapFragment>()
        completedOrder()
        val details = open(activity)
        val pay = details.find<TextView>(R.id.historyDetailsUsedToPayTextView)
        // The price arrives asynchronously, so the text counts as loaded only once it ends with
        // the rouble sign.
        waitFor("price") { pay.text.toString().takeIf { it.endsWith("₽") } }
        assertEquals(View.VISIBLE, details.find<View>(R.id.historyDetailsTimeAndDateTextView).visibility)
        assertEquals("at the gate", details.find<TextView>(R.id.historyDetailsOrderComment).text.toString())
        // details.view?. is used instead of find because the address container may not exist yet.
        // Two children means the departure plus the one destination.
        waitFor("two addresses") { details.view?.findViewById<ViewGroup>(R.id.addressContainerLinearLayout)?.takeIf { it.childCount == 2 } }
        waitFor("receipt") { details.find<ViewGroup>(R.id.historyDetailsContainerShowCheckFrameLayout).takeIf { it.childCount > 0 } }
        val map = waitFor("map") { details.view?.findViewById<MapView>(R.id.osmMapView) }
        // Only a polyline with more than two points counts as the track. A plain two-point line
        // therefore cannot satisfy the wait.
        val track = waitFor("track on the map") { map.overlays.filterIsInstance<Polyline>().firstOrNull { it.points.size > 2 } }
        assertEquals(54.97, track.points.first().latitude, 0.01)
        // Advances 300 ms so that delayed work posted by the screen runs before the map frame's
        // visibility is checked.
        idle(300)
        assertEquals(View.VISIBLE, details.find<View>(R.id.historyDetailsMapsFrameLayout).visibility)
    }

    /** Taps [button] on the details and waits for order creation to show [departure] as the departure. */
    private fun departureAfter(button: Int, departure: String) {
        val activity = launchMain()
        activity.awaitScreen<DepartureMapFragment>()
        completedOrder()
        val details = open(activity)
        // Both addresses shown means the order has loaded; only then is the button tapped.
        waitFor("addresses") { details.view?.findViewById<ViewGroup>(R.id.addressContainerLinearLayout)?.takeIf { it.childCount == 2 } }
        details.tap(button)
        val creation = activity.awaitScreen<OrderCreationMapFragment>()
        // takeIf yields the text only when it equals the expected departure, so any other text
        // keeps waitFor polling until it times out.
        waitFor("departure $departure") { creation.find<TextView>(R.id.fragmentOrderCreationAddressNameTextView).text.toString().takeIf { it == departure } }
    }

    @Test
    fun repeatOpensOrderCreation() = departureAfter(R.id.historyDetailsRepeatRouteTextView, "Lenina Street, 10")

    @Test
    fun reverseOpensOrderCreationFromTheLastAddress() {
        // Reverse starts from the order's last address, shown here by its name rather than its
        // street line.
        departureAfter(R.id.historyDetailsReversRouteTextView, "Railway Station")
        // After reversing, the former departure is the only destination.
        assertEquals(listOf("Lenina Street, 10"), AppGraph.activeOrderStore.destinationPoints.map { it.toAddress() })
    }

    @Test
    fun deleteAsksThenRemovesFromHistory() {
        val activity = launchMain()
        activity.awaitScreen<DepartureMapFragment>()
        val id = completedOrder()
        val details = open(activity)
        details.tap(R.id.historyDetailsDeleteOrderTextView)
        // button1 is the dialog's positive button, which confirms the deletion.
        tapInDialog(android.R.id.button1)
        // shown<T>() gives null once the details are gone, and true.takeIf turns that condition
        // into the non-null value waitFor waits for.
        waitFor("back from details") { true.takeIf { activity.shown<HistoryDetailsFragment>() == null } }
        // The trailing comma keeps the match exact: deleting id 1 must not be masked by a
        // remaining "id":12.
        assertFalse(service("history").contains("\"id\":$id,"))
        // The repository's selected id still equals the deleted order's id afterwards.
        assertEquals(id, AppGraph.historyRepository.getSelectedId())
    }
}
