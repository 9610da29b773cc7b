/*
 * Covers the departure map. The pin gets its address from the service, nearby cars appear as
 * markers, and a saved favourite moves the pin. It also checks the locate-me button and its place
 * above the footer, choosing a destination and the no-service overlay. Further checks cover
 * placing an order with bonuses, the registration banner, locate-me alpha and the request arrows.
 * `departureWithFavourite` saves one address before launch, and `locatedAtUniversity` gives the
 * location shadow a last known GPS fix. Private fragment fields are read by reflection where no
 * view exposes the state.
 */
package com.gartebex.ui.main.departureAddressMapScreen

import android.animation.AnimatorSet
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gartebex.client.millenium.R
import com.gartebex.ui.main.MainActivity
import com.gartebex.ui.main.geocoding.GeocodingFragment
import com.gartebex.ui.main.orderCreation.OrderCreationMapFragment
import com.gartebex.ui.main.orderProcessing.OrderProcessingFragment
import entities.AddressEntity
import injection.AppGraph
import model.AddressData
import models.GpsPosition
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import overlay.NoServiceZoneOverlayFragment
import support.*

/** Jobs 12–14: the pin gets the service's address, cars, favourites, locate me, accept; the order is placed with bonuses. */
@RunWith(RobolectricTestRunner::class)
class DepartureOrderFlowTest {
    companion object { @ClassRule @JvmField val service = Service() }

    /** The departure map with one saved address, [name] at [data]. */
    private fun departureWithFavourite(name: String, data: AddressData): Pair<MainActivity, DepartureMapFragment> {
        // Saved and awaited before launch, so the favourites list is filled from its first
        // display.
        AppGraph.driverRepository.addAddress(AddressEntity(0, name, data, null, null, null, 10)).blockingAwait()
        val activity = launchMain()
        return activity to activity.awaitScreen()
    }

    /** The device's last known location: at the University (Mira Avenue, 19). */
    private fun MainActivity.locatedAtUniversity() {
        // The fix goes to the GPS provider through the shadow; the locate-me taps below read it.
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 54.9893; longitude = 73.3652; time = System.currentTimeMillis() }
        shadowOf(getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here)
    }

    @Test
    fun pinCarsFavouritesAndLocateMe() {
        val (activity, departure) = departureWithFavourite("Station", AddressData("Railway Station", "Privokzalnaya Square, 1", null, GpsPosition(54.9397, 73.3869)))
        val line = departure.find<TextView>(R.id.departureMapFragmentAddressTextView)
        // Before any interaction the pin must show "Central Post Office", the address the service
        // gives for the starting position.
        waitFor("pin address") { line.text.toString().takeIf { it == "Central Post Office" } }
        // driverMarkers is private, so reflection reads it; the wait lasts until at least one car
        // marker exists.
        val cars = DepartureMapFragment::class.java.getDeclaredField("driverMarkers").apply { isAccessible = true }
        waitFor("nearby cars") { (cars.get(departure) as Map<*, *>).takeIf { it.isNotEmpty() } }

        val favourites = departure.find<RecyclerView>(R.id.departureMapFragmentFavoriteAddressesRecyclerView)
        val favourite = waitFor("favourite") { favourites.findViewHolderForAdapterPosition(0) }.itemView
        // Layout is let run first, so the positions below are final.
        idle()
        // getLocationInWindow fills [x, y] and index 1 is the top edge. For example, locate-me at
        // y 1500 with height 120 passes only if the footer's top is at 1620 or lower.
        val (locate, footer) = listOf(R.id.viewLocateMe, R.id.departureMapFragmentFooterConstraintLayout).map { IntArray(2).apply(departure.find<View>(it)::getLocationInWindow)[1] }
        assertTrue("locate-me above the footer", locate + departure.find<View>(R.id.viewLocateMe).height <= footer)
        favourite.performClick()
        waitFor("pin at the favourite") { line.text.toString().takeIf { it == "Railway Station" } }

        activity.locatedAtUniversity()
        departure.tap(R.id.viewLocateMe)
        waitFor("pin at the client") { line.text.toString().takeIf { it == "University" } }
        departure.tap(R.id.departureMapFragmentChooseAddressRelativeLayout)
        // Picking "Airport" leads to order creation with the University's street address as
        // departure and the airport's as the only destination.
        activity.awaitScreen<GeocodingFragment>().pick("Airport")
        activity.awaitScreen<OrderCreationMapFragment>()
        assertEquals("Mira Avenue, 19" to listOf("Airport Road, 5"), AppGraph.activeOrderStore.let { it.departure?.point?.toAddress() to it.destinationPoints.map { p -> p.toAddress() } })
    }

    /** Outside the service area the no-service overlay covers the screen; its locate me brings the pin back in. */
    @Test
    fun noServiceOverlayOutsideTheArea() {
        // This favourite lies outside the service area, so selecting it moves the pin out of the
        // area.
        val (activity, departure) = departureWithFavourite("Lake", AddressData("Lake", "Lake shore", null, GpsPosition(55.5, 74.5)))
        fun overlay() = departure.childFragmentManager.fragments.filterIsInstance<NoServiceZoneOverlayFragment>().firstOrNull { it.view != null }
        val favourites = departure.find<RecyclerView>(R.id.departureMapFragmentFavoriteAddressesRecyclerView)
        waitFor("favourite") { favourites.findViewHolderForAdapterPosition(0) }.itemView.performClick()
        // The overlay is a child fragment and counts only once it has a view.
        val shown = waitFor("no-service overlay") { overlay() }

        activity.locatedAtUniversity()
        shown.tap(R.id.locateMeImageView)
        waitFor("pin at the client") { departure.find<TextView>(R.id.departureMapFragmentAddressTextView).text.toString().takeIf { it == "University" } }
        // The overlay must be removed once the pin is back inside the area.
        waitFor("overlay gone") { Unit.takeIf { overlay() == null } }
    }

    @Test
    fun placeOrderWithBonuses() {
        val (activity, creation) = orderCreation()
        val price = creation.find<TextView>(R.id.fragmentOrderCreationButtonOrderBottomTextView)
        waitFor("tariff price") { price.takeIf { it.visibility == View.VISIBLE && it.text.isNotEmpty() } }
        // Options are set in the store directly, and the placed order must carry them.
        AppGraph.activeOrderStore.setOptions(listOf("child_seat"))
        val sheet = creation.bonusSheet()
        // The bonus amount shown in the sheet, which the stored order must carry as usedBonuses.
        val used = sheet.find<TextView>(R.id.bonusPaymentBonusForPayEditText).text.toString().takeIf { it != "0" }
        sheet.find<View>(R.id.bonusPaymentUseBonusesTextView).performClick()
        // The new order's id is read from the processing screen's arguments.
        val id = activity.awaitScreen<OrderProcessingFragment>().requireArguments().getLong("idOrderInfo")
        val order = service("orders/$id")
        assertTrue(order, order.contains("\"usedBonuses\":$used,") && order.contains("\"options\":[\"child_seat\"]"))
    }

    /** The registration banner follows its meaning, locate-me alphas, arrows don't pile up. */
    @Test
    fun bannerLocateMeAndArrows() {
        val activity = launchMain()
        val departure = activity.awaitScreen<DepartureMapFragment>()
        val banner = departure.find<View>(R.id.toolbarRequestRegistrationFrameLayout)
        waitFor("no banner for the registered client") { banner.takeIf { it.visibility != View.VISIBLE } }
        departure.setRegistrationVisible(true); assertEquals(View.VISIBLE, banner.visibility)
        val locate = departure.find<View>(R.id.viewLocateMe)
        // Disabled locate-me is dimmed to alpha 0.7, and enabling it restores 1.
        departure.disableLocateMe(); assertEquals(0.7f, locate.alpha)
        departure.enableLocateMe(); assertEquals(1f, locate.alpha)
        repeat(3) { departure.showRequestArrows() }
        val set = DepartureMapFragment::class.java.getDeclaredField("arrowAnimatorSet").apply { isAccessible = true }
        // After three calls, the private arrowAnimatorSet holds exactly three child animations.
        assertEquals(3, (set.get(departure) as AnimatorSet).childAnimations.size)
        departure.setRegistrationVisible(false)
        // Hiding the banner must leave it not VISIBLE, whether GONE or INVISIBLE.
        assertEquals(false, banner.visibility == View.VISIBLE)
    }
}
