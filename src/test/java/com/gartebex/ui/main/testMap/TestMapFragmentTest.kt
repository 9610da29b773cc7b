/*
 * Opens the developer test map through the router, waits for its MapsFragment and for its buttons
 * to be wired, then taps them. After each tap it reads the marker list, selected and info ids and
 * camera from the MapsFragment. A counting view attached to the presenter checks the ticks over
 * 3.3 s of looper time. Detaching the fragment last exercises a pin update once the view is gone.
 */
package com.gartebex.ui.main.testMap

import android.widget.Button
import com.gartebex.client.millenium.R
import com.gartebex.map.MapsFragment
import com.gartebex.ui.navigation.TestMapScreen
import injection.AppGraph
import mapmodel.GeoPoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import support.*
import testmapview.TestMapView

/** The developer map, opened through its screen: six buttons drive its test marker and camera; its presenter ticks on. */
@RunWith(RobolectricTestRunner::class)
class TestMapFragmentTest {
    companion object { @ClassRule @JvmField val service = Service() }

    @Test
    fun buttonsDriveTheTestMarkerAndPresenterTicks() {
        val activity = launchMain()
        AppGraph.router.navigateTo(TestMapScreen())
        val screen = activity.awaitScreen<TestMapFragment>()
        // The map lives in a separate MapsFragment; only one that has a view is used.
        val maps = waitFor("map") { activity.supportFragmentManager.fragments.filterIsInstance<MapsFragment>().firstOrNull { it.view != null } }
        // A listener on button6 is taken as the sign that the buttons are set up.
        waitFor("buttons") { screen.view?.findViewById<Button>(R.id.button6)?.takeIf { it.hasOnClickListeners() } }
        fun tap(id: Int) = screen.find<Button>(id).performClick()
        val moved = GeoPoint(54.957779, 73.361165)
        tap(R.id.button3)
        assertEquals(listOf(moved), maps.markerList.map { it.position })
        tap(R.id.button2); tap(R.id.button6); tap(R.id.button5)
        assertEquals(listOf("23", "23", moved), listOf(maps.selectedMarkerId, maps.infoMarkerId, maps.camera))
        tap(R.id.button)
        // This point lies 0.02 degrees north and east of the moved marker: 54.957779 + 0.02 =
        // 54.977779 and 73.361165 + 0.02 = 73.381165.
        assertEquals(GeoPoint(54.977779, 73.381165), maps.camera)
        tap(R.id.button4)
        assertTrue(maps.markerList.isEmpty())

        var ticks = 0
        screen.presenter.attachView(object : TestMapView { override fun onTick() { ticks++ } })
        // Three idles of 1100 ms; at least two ticks are required, which leaves room for when the
        // first tick falls.
        repeat(3) { idle(1100) }
        assertTrue(ticks >= 2)

        activity.supportFragmentManager.beginTransaction().detach(screen).commitNow()
        screen.onPinPositionChanged(10, 20) // a late pin update finds no view and is dropped
    }
}
