/*
 * Saves two geocoded addresses into the driver repository before launch and checks that they
 * appear as two favourites on the departure map. It then opens My addresses from the drawer,
 * checks the rows and their order, and removes the second one through the dialog its row opens.
 * The removal must reach both the repository and, after going back, the departure map's
 * favourites, so one screen's change is observed through the other.
 */
package com.gartebex.ui.main.myAddresses

import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.gartebex.client.millenium.R
import com.gartebex.ui.main.departureAddressMapScreen.DepartureMapFragment
import com.gartebex.ui.main.slidingMenu.SlidingMenuFragment
import entities.AddressEntity
import injection.AppGraph
import mappers.toAddressData
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import support.*

/** My addresses, reached through the drawer: the saved addresses listed; one removed through its row's sheet. */
@RunWith(RobolectricTestRunner::class)
class MyAddressesTest {
    companion object { @ClassRule @JvmField val service = Service() }

    // Reads the name of every adapter position. A position without a laid-out holder gives the
    // string "null", because toString on a null CharSequence returns "null", so the list
    // comparison then fails rather than throwing.
    private fun RecyclerView.names() = (0 until (adapter?.itemCount ?: 0)).map {
        findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.rowMyAddressNameTextView)?.text.toString()
    }

    @Test
    fun savedAddressesListedAndOneRemoved() {
        // Two coordinate pairs, each reverse-geocoded, with the first match saved.
        for (at in listOf(54.9701 to 73.3801, 54.9397 to 73.3869)) {
            val address = AppGraph.orderRepository.findAddresses(at.first, at.second).blockingGet().first()
            // blockingAwait finishes each insert before the activity launches, so the screens load
            // both addresses from the start.
            AppGraph.driverRepository.addAddress(AddressEntity(0, "", toAddressData(address.place), null, null, null, address.extras)).blockingAwait()
        }
        val activity = launchMain()
        val favourites = activity.awaitScreen<DepartureMapFragment>().find<RecyclerView>(R.id.departureMapFragmentFavoriteAddressesRecyclerView)
        waitFor("two favourites") { favourites.adapter?.itemCount?.takeIf { it == 2 } }
        activity.findViewById<DrawerLayout>(R.id.activityMainDrawerLayout).openDrawer(GravityCompat.START)
        activity.shown<SlidingMenuFragment>()!!.tap(R.id.slidingMenuClientAddressTextView)
        idle(200) // the menu runs a row's action 130 ms after the tap

        val screen = activity.awaitScreen<MyAddressesFragment>()
        val rows = screen.find<RecyclerView>(R.id.myAddressesRecyclerView)
        // Rows keep the insertion order; the second saved point shows as "Railway Station".
        waitFor("two rows") { rows.names().takeIf { it == listOf("Lenina Street, 10", "Railway Station") } }
        assertEquals(View.GONE, screen.find<View>(R.id.myAddressesProgressBar).visibility)
        // Clicking position 1 opens the sheet for "Railway Station", the row to be removed.
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        tapInDialog(R.id.dialogMyAddressRemoveTextView)
        waitFor("row removed") { rows.names().takeIf { it == listOf("Lenina Street, 10") } }
        // The repository is read directly to prove the removal was stored, not just hidden in the
        // list.
        assertEquals(listOf("Lenina Street, 10"), AppGraph.driverRepository.getAddresses().blockingGet().map { it.point.shortAddress })

        activity.onBackPressed()
        activity.awaitScreen<DepartureMapFragment>()
        // The favourites list on the departure map drops to one after returning.
        waitFor("one favourite") { favourites.adapter?.itemCount?.takeIf { it == 1 } }
    }
}
