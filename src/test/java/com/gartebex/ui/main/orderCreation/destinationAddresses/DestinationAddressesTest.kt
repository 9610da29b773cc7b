/*
 * Tests the list of the draft's destinations, opened from order creation after two destinations
 * are put into the store and the screen is refreshed. The screen and list getters look the
 * fragment up again on every use, so they follow the new instance after each geocoding round trip.
 * pick() checks which position and text the geocoding screen received before choosing a result.
 * The checks compare titles() with the store's destinationPoints, so every edit must reach both
 * the list and the draft. The second test shows that ADVANCED mode refuses to remove the last
 * destination.
 */
package com.gartebex.ui.main.orderCreation.destinationAddresses

import android.view.View
import android.widget.*
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import base.RowHolder
import com.gartebex.client.millenium.R
import com.gartebex.ui.main.MainActivity
import com.gartebex.ui.main.departureAddressMapScreen.DepartureMapFragment
import com.gartebex.ui.main.geocoding.GeocodingFragment
import com.gartebex.ui.main.orderCreation.OrderCreationMapFragment
import com.gartebex.ui.navigation.GeocodingScreenData
import injection.AppGraph
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import support.*

/** The draft's destinations listed; tap edits, FAB adds, drag reorders, swipe removes; back. */
@RunWith(RobolectricTestRunner::class)
class DestinationAddressesTest {
    companion object { @ClassRule @JvmField val service = Service() }

    // Set by open(), which every test calls first.
    private lateinit var activity: MainActivity
    private val screen get() = activity.awaitScreen<DestinationAddressesFragment>()
    private val list get() = screen.find<RecyclerView>(R.id.fragmentDestinationAddressesRecyclerView)
    // The non-null cast throws if the position has not been laid out yet.
    private fun row(i: Int) = list.findViewHolderForAdapterPosition(i) as RowHolder
    // Idles 100 ms first so that edits, drags and swipes have settled in the adapter before
    // reading.
    private fun titles(): List<String> { idle(100); return (0 until list.adapter!!.itemCount).map { row(it).title.text.toString() } }

    // mode is passed on to orderCreation; the tests use "SIMPLE" and "ADVANCED".
    private fun open(mode: String) {
        val (main, creation) = orderCreation(mode)
        activity = main
        listOf(54.9701 to 73.3801, 54.9397 to 73.3869).forEach {
            AppGraph.activeOrderStore.addDestination(AppGraph.orderRepository.findAddresses(it.first, it.second).blockingGet().first()) }
        // Refreshes the creation screen from the store so its destination line leads to both added
        // points.
        creation.presenter.updateOnResume()
        creation.tap(R.id.fragmentOrderCreationAddressDestinationLinerLayout)
        assertEquals(listOf("Lenina Street, 10", "Privokzalnaya Square, 1"), titles())
    }

    private fun pick(position: Int, shown: String, query: String) {
        val geo = activity.awaitScreen<GeocodingFragment>()
        // Editing an existing row passes its position; adding passes -1 with an empty search
        // field.
        assertEquals(position, geo.requireArguments().getParcelable<GeocodingScreenData>(GeocodingFragment.ARG_DATA)!!.currentAddressPosition)
        assertEquals(shown, geo.find<EditText>(R.id.geocodingSearchEditText).text.toString())
        geo.pick(query)
    }

    @Test
    fun editsAddsReordersRemovesAndGoesBack() {
        open("SIMPLE")
        idle(); row(1).itemView.performClick()
        pick(1, "Privokzalnaya Square, 1", "Mira")
        assertEquals(listOf("Lenina Street, 10", "Mira Avenue, 19"), titles())
        screen.tap(R.id.fragmentDestinationAddressesAddAddressImageView)
        pick(-1, "", "Tarskaya")
        assertEquals(listOf("Lenina Street, 10", "Mira Avenue, 19", "Tarskaya Street, 7"), titles())
        // Dragging row 0's icon down by 1.2 row heights moves it below row 1, swapping the first
        // two titles.
        swipe(row(0).icon, 0f, row(0).itemView.height * 1.2f)
        assertEquals(listOf("Mira Avenue, 19", "Lenina Street, 10", "Tarskaya Street, 7"), titles())
        // A horizontal swipe across 80% of the width removes the third row.
        swipe(row(2).title, list.width * 0.8f, 0f)
        assertEquals(listOf("Mira Avenue, 19", "Lenina Street, 10"), titles())
        assertEquals(titles(), AppGraph.activeOrderStore.destinationPoints.map { it.toAddress() })
        screen.find<Toolbar>(R.id.toolbar).tapNavigation()
        activity.awaitScreen<OrderCreationMapFragment>()
    }

    @Test
    fun advancedModeKeepsTheOnlyDestination() {
        open("ADVANCED")
        // The first swipe removes "Lenina Street, 10"; the second, on the only destination left,
        // changes nothing.
        repeat(2) { swipe(row(0).title, list.width * 0.8f, 0f) }
        assertEquals(listOf("Privokzalnaya Square, 1"), titles())
        assertEquals(1, AppGraph.activeOrderStore.destinationPoints.size)
    }
}
