/*
 * Navigates to each screen through AppGraph.router and checks that main_container then shows a
 * new, resumed fragment of the class the screen builds, and that back replaces it. It then checks
 * the arguments some screens put in their fragments. It also checks that GeocodingScreenData keeps
 * every field through a Parcel, and that picking a search result adds a destination point.
 */
package com.gartebex.ui.navigation

import android.os.Parcel
import android.widget.EditText
import android.widget.ListView
import com.gartebex.client.millenium.R
import com.gartebex.ui.main.chat.ChatFragment
import com.gartebex.ui.main.geocoding.GeocodingFragment
import com.gartebex.ui.scanQrCode.ScanQrCodeActivity
import injection.AppGraph
import model.MyAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import support.*

/** Every navigation screen opens its fragment with its arguments and back closes it; GeocodingScreenData survives a parcel; the address search stores the pick. */
@RunWith(RobolectricTestRunner::class)
class NavigationScreensTest {
    companion object { @ClassRule @JvmField val service = Service() }

    // The fragment currently in main_container, or null when it holds none.
    private fun current(a: androidx.fragment.app.FragmentActivity) = a.supportFragmentManager.findFragmentById(R.id.main_container)

    @Test
    fun everyScreenOpensWithItsArgumentsAndGoesBack() {
        val activity = launchMain()
        // Each screen is built with small fixed arguments; the loop checks the fragment class it
        // opens, not what that fragment shows.
        val screens: List<ru.terrakok.cicerone.android.support.SupportAppScreen> = listOf(AddressDestinationScreen(GeocodingScreenData()),
            FailScreen(FailScreenData("x", 1L, "error")), OneScreenOrderCreation(), RatingScreen(1), PaymentSelectionScreen(),
            DestinationAddressesScreen(), LoginScreen(), ProfileScreen(), OrdersListScreen(), BonusesRegistrationScreen(),
            OrderBonusesScreen(1), PromoScreen(), MyAddressesScreen(), SettingsScreen(), HitchhikingScreen(), AdditionCardScreen(),
            EditOrderCommentScreen(), EditOrderOptionsScreen(), MyAddressDetailsScreen(), OrderProlongationScreen(),
            OrderWaitingScreen(), ReplenishmentScreen(), ReplenishmentSelectionScreen(), NoServiceZoneOverlayScreen(), AboutAppScreen(),
            ProcessingDestinationAddressesScreen(1, emptyList()))
        for (screen in screens) {
            val before = current(activity)
            AppGraph.router.navigateTo(screen)
            // The fragment must be a different instance from the one before, resumed and with a
            // view, so a screen of the previous class counts only once it has been replaced.
            val shown = waitFor(screen.screenKey) { current(activity)?.takeIf { it !== before && it.isResumed && it.view != null } }
            assertEquals(screen.getFragment()!!.javaClass, shown.javaClass)
            activity.onBackPressed()
            // Back counts as done when the container shows a fragment of another class.
            waitFor("back from ${screen.screenKey}") { current(activity)?.takeIf { it.javaClass != shown.javaClass } }
        }
        // Only checks that this activity sets up without throwing.
        Robolectric.buildActivity(ScanQrCodeActivity::class.java).setup()
        // The chat order id is read under ChatFragment's key and the address id under the plain
        // "orderId" key; the next line checks that MyAddressDetailsScreen passes no Bundle.
        assertEquals(7L, ChatScreen(7, "loc").getFragment().requireArguments().getLong(ChatFragment.ARG_ORDER_ID))
        assertEquals(5L, AddressDetailsEditScreen(5).getFragment()!!.requireArguments().getLong("orderId"))
        assertNull(MyAddressDetailsScreen().getFragment()!!.arguments)
        // Writes the data into a fresh Parcel, rewinds to position 0 and reads it back with this
        // class's loader.
        fun GeocodingScreenData.roundTrip() = Parcel.obtain().run { writeParcelable(this@roundTrip, 0); setDataPosition(0)
            readParcelable<GeocodingScreenData>(javaClass.classLoader)!! }
        // All seven fields are set, including nulls and a nested MyAddress, so any field written
        // or read out of order changes the list compared next.
        val back = GeocodingScreenData("a", null, false, true, null, MyAddress(3, "Home"), "Lenina 1").roundTrip()
        assertEquals(listOf("a", null, false, true, null, MyAddress(3, "Home"), "Lenina 1"), with(back) {
            listOf(screenKey, previousScreenKey, isDestinationAddressRequired, isNeedSearchOnMap, currentAddressPosition, myAddress, selectedAddress) })
        // With default arguments, the position reads back as -1.
        assertEquals(-1, GeocodingScreenData().roundTrip().currentAddressPosition)
    }

    @Test
    fun addressSearchStoresThePick() {
        val activity = launchMain()
        // Counted first, so the check is relative to whatever earlier steps left in the shared
        // store.
        val before = AppGraph.activeOrderStore.destinationPoints.size
        AppGraph.router.navigateTo(AddressDestinationScreen(GeocodingScreenData()))
        val search = activity.awaitScreen<GeocodingFragment>()
        search.find<EditText>(R.id.geocodingSearchEditText).setText("a")
        val list = search.find<ListView>(R.id.geocodingResultsListView)
        waitFor("results") { list.adapter?.takeIf { it.count > 0 } }
        // Picking the first result closes the search; the store should then hold exactly one more
        // destination.
        list.performItemClick(null, 0, 0)
        waitFor("back") { current(activity)?.takeIf { it !is GeocodingFragment } }
        assertEquals(before + 1, AppGraph.activeOrderStore.destinationPoints.size)
    }
}
