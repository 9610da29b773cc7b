package ui

import android.os.Looper
import android.widget.EditText
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.gartebex.client.millenium.R
import com.gartebex.ui.main.MainActivity
import com.gartebex.ui.main.geocoding.GeocodingFragment
import com.gartebex.ui.navigation.*
import com.gartebex.ui.scanQrCode.ScanQrCodeActivity
import com.sun.net.httpserver.HttpServer
import injection.AppGraph
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.terrakok.cicerone.android.support.SupportAppScreen
import taxiservice.TaxiService

/** Every plain/navigation screen opens through the Router, shows a view, and back closes it; the address search finds and stores. */
@RunWith(RobolectricTestRunner::class)
class UiScreensTest {
    companion object {
        private lateinit var server: HttpServer
        @BeforeClass @JvmStatic fun start() { server = TaxiService.start() }
        @AfterClass @JvmStatic fun stop() = server.stop(0)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T : Any> waitFor(what: String, get: () -> T?): T {
        repeat(200) { idle(); get()?.let { return it }; Thread.sleep(25) }
        throw AssertionError("timed out: $what")
    }

    private fun MainActivity.current(): Fragment? = supportFragmentManager.findFragmentById(R.id.main_container)

    @Test
    fun everyScreenOpensAndGoesBack() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val screens: List<SupportAppScreen> = listOf(AddressDestinationScreen(GeocodingScreenData()),
            FailScreen(FailScreenData("x", 1L, "error")), OneScreenOrderCreation(), RatingScreen(1), PaymentSelectionScreen(),
            DestinationAddressesScreen(), LoginScreen(), ProfileScreen(), OrdersListScreen(), BonusesRegistrationScreen(),
            OrderBonusesScreen(1), PromoScreen(), MyAddressesScreen(), SettingsScreen(), HitchhikingScreen(), AdditionCardScreen(),
            EditOrderCommentScreen(), EditOrderOptionsScreen(), MyAddressDetailsScreen(), OrderProlongationScreen(),
            OrderWaitingScreen(), ReplenishmentScreen(), ReplenishmentSelectionScreen(), NoServiceZoneOverlayScreen(), AboutAppScreen(),
            ProcessingDestinationAddressesScreen(1, emptyList()))
        for (screen in screens) {
            val before = activity.current()
            AppGraph.router.f(screen)
            val shown = waitFor(screen.screenKey) { activity.current()?.takeIf { it !== before && it.isResumed && it.view != null } }
            assertEquals(screen.getFragment()!!.javaClass, shown.javaClass)
            activity.onBackPressed()
            waitFor("back from ${screen.screenKey}") { activity.current()?.takeIf { it.javaClass != shown.javaClass } }
        }
        Robolectric.buildActivity(ScanQrCodeActivity::class.java).setup()
    }

    @Test
    fun addressSearchStoresThePick() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val before = AppGraph.activeOrderStore.pendingIds.size
        AppGraph.router.f(AddressDestinationScreen(GeocodingScreenData()))
        val search = waitFor("search screen") { (activity.current() as? GeocodingFragment)?.view }
        search.findViewById<EditText>(R.id.geocodingSearchEditText).setText("a")
        val list = search.findViewById<ListView>(R.id.geocodingResultsListView)
        waitFor("results") { list.adapter?.takeIf { it.count > 0 } }
        list.performItemClick(null, 0, 0)
        waitFor("back") { activity.current()?.takeIf { it !is GeocodingFragment } }
        assertTrue(AppGraph.activeOrderStore.pendingIds.size == before + 1)
    }
}
