/*
 * Calls callback adapters and UI runnables directly, then checks the effect each call has on its
 * target. The first test uses plain objects. A shared `seen` list records every value the
 * listeners receive, in call order, so one equality check proves both the routing and the
 * ordering. The second test launches the main activity and reaches real fragments, either already
 * on screen or added with `host`. It then reads views, map overlays, started intents or fragment
 * fields after each call.
 */
package app.ui.callbacks

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.activity.result.ActivityResult
import androidx.fragment.app.Fragment
import app.osm.map.GoogleMapFragment
import app.osm.map.OsmMapFragment
import app.slidingmenu.ActionClickListener
import app.ui.runnables.AddressLineRunnable
import app.ui.runnables.UiRunnable
import auth.AuthNavigator
import com.gartebex.client.millenium.R
import com.gartebex.map.MapsFragment
import com.gartebex.ui.main.departureAddressMapScreen.DepartureMapFragment
import com.gartebex.ui.main.login.LoginFragment
import com.gartebex.ui.main.oneScreenOrderCreation.OneScreenOrderCreationFragment
import com.gartebex.ui.main.orderCreation.OrderCreationMapFragment
import com.gartebex.ui.main.ordersList.OrdersListFragment
import com.gartebex.ui.main.profileScreen.ProfileFragment
import com.gartebex.ui.main.testMap.TestMapFragment
import com.gartebex.ui.customView.tariffDescription.TariffDescriptionView
import com.gartebex.ui.main.orderCreation.TariffItem
import java.util.concurrent.CountDownLatch
import mapmodel.GeoPoint
import mapmodel.MapMarker
import marker.OsmMarker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import results.ResultDispatcher
import search.OriginSearchListener
import support.*
import tasks.TaskResult
import tasks.TaskResultListener
import work.PendingWork

@RunWith(RobolectricTestRunner::class)
class CallbackAdaptersTest {
    /**
     * A JUnit class rule on the companion, so one Service instance wraps all tests in this class
     * rather than one per test.
     */
    companion object { @ClassRule @JvmField val service = Service() }

    @Test
    fun eachCallReachesItsTarget() {
        val seen = ArrayList<Any?>()
        // An empty implementation is enough, because only its identity is compared when it comes
        // back through `seen`.
        val result = object : OriginSearchListener {}
        assertEquals("done", DelegatingCallback(object : PendingWork { override fun perform() = "done" }).execute())
        DelegatingCallback(object : ResultDispatcher { override fun dispatch(result: OriginSearchListener) { seen.add(result) } }).handleResult(result)
        // The latch starts at 1, so a count of 0 afterwards shows that releaseLatch counted it
        // down.
        val latch = CountDownLatch(1)
        DelegatingCallback(latch).releaseLatch(object : load.CommentSelectListener {})
        assertEquals(0L, latch.count)

        // One object implements all three interfaces, so every FragmentCallbacks call below lands
        // in the same `seen` list.
        val owner = object : TaskResultListener, AuthNavigator, SearchResultCallback {
            override fun onSuccess(result: Any?) { seen.add(result) }
            override fun onFailure(error: Exception?) { seen.add(error) }
            override fun openAuth() { seen.add("auth") }
            override fun onSearchResult(result: OriginSearchListener) { seen.add(result) }
        }
        val failure = IllegalStateException()
        FragmentCallbacks(owner).apply {
            // Trace: `seen` already holds `result` from the dispatcher above. The successful
            // TaskResult adds its value 5 through onSuccess, the failed one adds `failure` through
            // onFailure, onAction adds "auth" and onResult adds `result` again, which gives the
            // list asserted below.
            onTaskComplete(TaskResult(true, 5)); onTaskComplete(TaskResult(false, exception = failure)); onAction(); onResult(result)
        }
        assertEquals(listOf(result, 5, failure, "auth", result), seen)

        val description = TariffDescriptionView(RuntimeEnvironment.getApplication())
        // Given one tariff and both int arguments at 0, run must put that tariff's name,
        // "Economy", into the description's name view.
        UiRunnable(description, listOf(TariffItem(1, "Economy", "150", "4 seats", false)), 0, 0).run()
        assertEquals("Economy", description.findViewById<TextView>(R.id.tariffDescriptionName).text.toString())
    }

    @Test
    fun screenCallsReachTheirScreens() {
        val activity = launchMain()
        val departure = activity.awaitScreen<DepartureMapFragment>()
        // The block yields null until the OSM child fragment has a view, because `find` below
        // searches inside that view.
        val osm = waitFor("osm map") { departure.childFragmentManager.fragments.filterIsInstance<OsmMapFragment>().firstOrNull { it.view != null } }
        val map = osm.find<MapView>(R.id.osmMapView)
        val marker = OsmMarker(Marker(map))
        // onMapReady with this marker and map must leave the marker's overlay in that MapView's
        // overlays.
        DelegatingCallback(osm).onMapReady(marker, map)
        assertTrue(marker.overlay in map.overlays)
        // Switching the provider to "google" adds a GoogleMapFragment child; dismissView must then
        // remove it, so the last wait ends only once that fragment is no longer added.
        departure.switchMapProvider("google")
        val google = waitFor("google map") { departure.childFragmentManager.fragments.filterIsInstance<GoogleMapFragment>().firstOrNull() }
        DelegatingCallback(google).dismissView()
        waitFor("google map removed") { google.takeUnless { it.isAdded } }

        // commitNow runs the transaction synchronously, so the fragment is attached and its view
        // built before the caller reads views from it.
        fun <F : Fragment> host(f: F) = f.also { activity.supportFragmentManager.beginTransaction().add(R.id.main_container, it).commitNow() }
        val orders = host(OrdersListFragment())
        // Waits for the first history load: the presenter's loading disposable reads disposed, and
        // takeIf turns false into null so the wait goes on.
        waitFor("history loaded") { orders.presenter.loading?.isDisposed?.takeIf { it } }
        completedOrder()
        // After completedOrder(), a refresh must bring the list to exactly one row.
        DelegatingCallback(orders).onRefresh()
        waitFor("history reloaded") { orders.find<RecyclerView>(R.id.ordersListRecyclerView).adapter?.itemCount?.takeIf { it == 1 } }
        val login = host(LoginFragment())
        // The text is blanked first, so the assertion below passes only if onRefresh wrote the
        // no-arguments message.
        val shown = login.find<TextView>(R.id.plainScreenText).apply { text = "" }
        FragmentCallbacks(login).onRefresh()
        assertEquals(activity.getString(R.string.plain_screen_no_arguments), shown.text.toString())

        val picked = Uri.parse("content://media/1")
        // A RESULT_OK result carrying a picked content Uri must start a crop activity for result
        // on that same Uri.
        DelegatingCallback(host(ProfileFragment())).onActivityResult(ActivityResult(Activity.RESULT_OK, Intent().setData(picked)))
        val crop = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals("com.android.camera.action.CROP" to picked, crop.action to crop.data)

        // -2 is WRAP_CONTENT on both sides and measure(0, 0) passes unspecified specs, so the view
        // has its natural four-line size before a runnable reads it.
        fun fourLines() = TextView(activity).apply { layoutParams = ViewGroup.LayoutParams(-2, -2); text = "1\n2\n3\n4"; measure(0, 0) }
        // AddressLineRunnable with 4 rewrites the text to "4 addresses"; UiRunnable with the
        // fragment, 5 and 1 gives "5 addresses".
        val address = fourLines().also { AddressLineRunnable(it, host(OneScreenOrderCreationFragment()), 4).run() }
        val destination = fourLines().also { UiRunnable(it, host(OrderCreationMapFragment()), 5, 1).run() }
        assertEquals(listOf("4 addresses", "5 addresses"), listOf(address.text.toString(), destination.text.toString()))

        val testMap = host(TestMapFragment())
        // The MapsFragment is looked up in the activity's fragment manager, not among
        // TestMapFragment's children, and only once it has a view.
        val maps = waitFor("test map") { activity.supportFragmentManager.fragments.filterIsInstance<MapsFragment>().firstOrNull { it.view != null } }
        val pin = MapMarker("7", null, 0.5f, 0.5f, GeoPoint(54.9, 73.3), 0.0).also { maps.updateMarker(it) }
        // A click with a null view and 1 on the test map screen must make marker "7", placed by
        // updateMarker above, the map's info marker.
        ActionClickListener(1, testMap, pin).onClick(null)
        assertEquals("7", maps.infoMarkerId)
    }
}
