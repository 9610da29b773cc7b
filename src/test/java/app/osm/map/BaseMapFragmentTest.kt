/*
 * Launches the main screen against the Service rule and checks the departure map through its osm
 * engine. Marker, route and pickup-bubble commands called on the screen change the MapView's
 * overlays. Showing the no-service overlay hides the map content until it is removed, and the
 * overlay's locate-me button centers the user marker on the host map.
 */
package app.osm.map

import android.animation.ValueAnimator
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import com.gartebex.client.millenium.R
import com.gartebex.ui.main.departureAddressMapScreen.DepartureMapFragment
import model.AddressData
import models.CustomMarkerModel
import models.GpsPosition
import models.PickupBubble
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import overlay.NoServiceZoneOverlayFragment
import overlay.UserLocationOverlay
import model.AddressPoint
import support.*

/** Jobs 28/29: the departure map runs on the osm engine, forwards its commands, and swaps its content for the no-service overlay. */
@RunWith(RobolectricTestRunner::class)
class BaseMapFragmentTest {
    companion object { @ClassRule @JvmField val service = Service() }

    @Test
    fun osmEngineTakesForwardedCommandsAndOverlaySwapsContent() {
        val screen = launchMain().awaitScreen<DepartureMapFragment>()
        // Waits for the child OsmMapFragment that already has a view, since its MapView is read
        // next.
        val osm = waitFor("osm map") { screen.childFragmentManager.fragments.filterIsInstance<OsmMapFragment>().firstOrNull { it.view != null } }
        val overlays = osm.find<MapView>(R.id.osmMapView).overlays
        val car = CustomMarkerModel(R.drawable.car_icon, GpsPosition(54.97, 73.38))
        screen.addCustomMarker(car)
        // The marker's id is the position's string form, which is how the test finds it.
        val marker = overlays.filterIsInstance<Marker>().single { it.id == car.position.toString() }
        screen.removeCustomMarker(car)
        // Removing does not drop the marker from overlays; it is made fully transparent instead.
        assertEquals(0f, marker.alpha)
        // A polyline is already present before clearMarkers, and clearMarkers removes all of them.
        assertTrue(overlays.any { it is Polyline })
        screen.clearMarkers()
        assertFalse(overlays.any { it is Polyline })

        val bubble = PickupBubble(AddressPoint(AddressData("Gate", "Lenina 1", null, GpsPosition(54.97, 73.38)), 30), "2 min")
        screen.addPickupBubble(bubble)
        // Adding the same bubble twice leaves one marker, whose id is the point's id 30.
        screen.addPickupBubble(bubble)
        assertEquals(1, overlays.count { it is Marker && it.id == "30" })
        screen.hidePickupBubble(bubble)
        screen.hidePickupBubble(bubble)
        val animator = OsmMapFragment::class.java.getDeclaredField("bubbleAnimator").apply { isAccessible = true }.get(osm)
        // Reads the private bubbleAnimator and its listener list by reflection; hiding twice must
        // leave one update listener, not two.
        assertEquals(1, (ValueAnimator::class.java.getDeclaredField("mUpdateListeners").apply { isAccessible = true }.get(animator) as List<*>).size)

        // Taken before the overlay is shown, so the same map content view can be compared
        // afterwards.
        val content = screen.find<ViewGroup>(R.id.fragmentBaseMapLayoutMapOverlayMapContainer).getChildAt(0)
        screen.showLoadingOverlay()
        waitFor("overlay") { screen.childFragmentManager.fragments.filterIsInstance<NoServiceZoneOverlayFragment>().firstOrNull() }
        assertEquals(View.GONE, content.visibility)
        screen.removeMapOverlay()
        assertEquals(View.VISIBLE, content.visibility)
    }

    @Test
    fun locateMeOnOverlayCentersTheHostMap() {
        val activity = launchMain()
        val screen = activity.awaitScreen<DepartureMapFragment>()
        val osm = waitFor("osm map") { screen.childFragmentManager.fragments.filterIsInstance<OsmMapFragment>().firstOrNull { it.view != null } }
        screen.showLoadingOverlay()
        val overlay = waitFor("overlay") { screen.childFragmentManager.fragments.filterIsInstance<NoServiceZoneOverlayFragment>().firstOrNull { it.view != null } }
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 54.99; longitude = 73.31; time = System.currentTimeMillis() }
        // The location is stamped with the current time and set as the last known GPS location on
        // the shadow LocationManager before the button is tapped.
        shadowOf(activity.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here)
        overlay.find<View>(R.id.locateMeImageView).performClick()
        val user = osm.find<MapView>(R.id.osmMapView).overlays.filterIsInstance<UserLocationOverlay>().single()
        // The tap on the overlay moves the single UserLocationOverlay of the map underneath to
        // that location.
        assertEquals(GeoPoint(54.99, 73.31), user.point)
    }
}
