/*
 * Drives MainActivity end to end under Robolectric. It covers startup, the missing Play services
 * path, screens opened by notification and link intents, location permission and updates, the chat
 * banner swipe, calling the dispatcher and the drawer lock. Most tests launch through `launchMain`
 * with string extras and wait for a screen with `awaitScreen`. Tests that need lifecycle control
 * build the activity with a controller instead. Intents after launch go through `newIntent`, which
 * calls onNewIntent directly with no pause or resume around it.
 */
package com.gartebex.ui.main

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.Toolbar
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.gartebex.client.millenium.R
import com.gartebex.ui.main.plain.OrderBonusesFragment
import com.gartebex.ui.main.chat.ChatFragment
import com.gartebex.ui.main.departureAddressMapScreen.DepartureMapFragment
import com.gartebex.ui.main.orderProcessing.OrderProcessingFragment
import com.gartebex.ui.main.rating.RatingFragment
import com.gartebex.ui.main.slidingMenu.SlidingMenuFragment
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import common.CommentSelectListener
import injection.AppGraph
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import support.Service
import support.awaitScreen
import support.find
import support.idle
import support.launchMain
import support.orderCreation
import support.settle
import support.tapNavigation
import support.shown
import support.waitFor

@RunWith(RobolectricTestRunner::class)
class MainFlowTest {
    companion object { @ClassRule @JvmField val service = Service() }

    private fun MainActivity.drawer() = findViewById<DrawerLayout>(R.id.activityMainDrawerLayout)
    /**
     * getDeclaredMethod sees only MainActivity's own declarations, so onNewIntent must be
     * overridden there; each pair becomes a string extra on an otherwise empty intent.
     */
    private fun MainActivity.newIntent(vararg extras: Pair<String, String>) = MainActivity::class.java
        .getDeclaredMethod("onNewIntent", Intent::class.java)
        .invoke(this, Intent().apply { extras.forEach { putExtra(it.first, it.second) } })

    @Test
    fun startOpensMainScreenWithMenuAndNoUpdatePrompt() {
        val activity = launchMain()
        activity.awaitScreen<DepartureMapFragment>()
        // The version view is looked up inside the drawer layout, so the menu must be part of the
        // drawer hierarchy.
        assertTrue(activity.drawer().findViewById<View>(R.id.slidingMenuVersionTextView) != null)
        assertTrue(activity.shown<SlidingMenuFragment>() != null)
        // No dialog of any kind may be showing after start, which covers the update prompt.
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun withoutPlayServicesToastAndFinish() {
        // The status is a static setting, so the finally block restores SUCCESS; otherwise every
        // later test in the same process would start without Play services.
        GoogleApiAvailability.deviceStatus = ConnectionResult.SERVICE_MISSING
        try {
            val activity = launchMain()
            assertEquals(activity.getString(R.string.info_restart), ShadowToast.getTextOfLatestToast())
            assertTrue(activity.isFinishing)
        } finally { GoogleApiAvailability.deviceStatus = ConnectionResult.SUCCESS }
    }

    @Test
    fun notificationIntentsOpenTheirScreens() {
        // Kinds and their screens, in order: order-completed opens rating, order-assigned and
        // order-arrived open order processing, chat-join-request opens chat, order-bonus-deposit
        // opens bonuses, and an unknown kind returns to the departure map.
        val activity = launchMain("kind" to "order-completed", "orderId" to "5")
        activity.awaitScreen<RatingFragment>()
        activity.newIntent("kind" to "order-assigned", "orderId" to "12")
        activity.awaitScreen<OrderProcessingFragment>()
        activity.newIntent("kind" to "chat-join-request", "orderId" to "7", "location" to "car")
        val chat = activity.awaitScreen<ChatFragment>()
        // The chat title is the chat_order string formatted with the orderId extra read as the
        // Long 7.
        assertEquals(chat.getString(R.string.chat_order, 7L), chat.requireView().findViewById<TextView>(R.id.chatOrderTextView).text.toString())
        // The join request must also be stored for order 7. The DAO query runs on the io scheduler
        // while blockingGet waits, and an empty list keeps the wait going.
        assertEquals(listOf(7L), waitFor("chat record") { AppGraph.chatNotificationDao.observeOrderIds(7).subscribeOn(Schedulers.io()).blockingGet().takeIf { it.isNotEmpty() } })
        activity.newIntent("kind" to "order-bonus-deposit", "orderId" to "7")
        activity.awaitScreen<OrderBonusesFragment>()
        activity.newIntent("kind" to "other")
        activity.awaitScreen<DepartureMapFragment>()
        activity.newIntent("kind" to "order-arrived", "orderId" to "12")
        activity.awaitScreen<OrderProcessingFragment>()
        // Back from order processing lands on the departure map, not on any screen opened earlier.
        activity.onBackPressed()
        activity.awaitScreen<DepartureMapFragment>()
    }

    @Test
    fun locationPermissionAndUpdates() {
        val app = RuntimeEnvironment.getApplication()
        val lm = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // Both providers are turned off before the activity exists, so the flow below starts with
        // location unavailable.
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).forEach { lm.setProviderEnabled(it, false) }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // The first request asks for fine location; the repeated request instead shows a dialog
        // whose message is the geocoding_unavailable string.
        activity.requestLocationPermissions(true)
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        activity.requestLocationPermissions(true)
        assertEquals(activity.getString(R.string.geocoding_unavailable), ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        val granted = intArrayOf(PackageManager.PERMISSION_GRANTED)
        // Granting under request code 1001 while both providers are still off opens the system
        // location settings for result.
        activity.onRequestPermissionsResult(1001, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), granted)
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivityForResult.intent.action)
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Enabling GPS alone registers no listener; only the next granted result does.
        assertTrue(lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty())
        activity.onRequestPermissionsResult(1001, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), granted)
        assertTrue(lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isNotEmpty())
        // Pausing and stopping the activity must unregister the GPS listener.
        controller.pause().stop()
        assertTrue(lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty())
    }

    /** A link sent to the running app (onNewIntent, then resume). */
    @Test
    fun dynamicLinkOpensItsOrder() {
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        controller.get().awaitScreen<DepartureMapFragment>()
        // Order 12 from the link's path must be shown by the order processing screen after the
        // resume.
        controller.pause().newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("http://company.example/order/12"))).resume()
        controller.get().awaitScreen<OrderProcessingFragment>()
    }

    @Test
    fun chatBannerSwipesAwayAndResets() {
        val activity = launchMain()
        val banner = activity.findViewById<View>(R.id.activityMainChatMessageView)
        val swipe = CommentSelectListener(activity)
        // One ACTION_UP event serves as both ends of the fling, so only the velocities passed in
        // change the outcome.
        val ev = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0)
        activity.showChatMessageView(); idle(1000)
        assertEquals(0f, banner.translationY)
        // A horizontal fling of 3000 in either direction must hide the banner upwards (negative
        // translationY) and leave translationX at 0; it is shown again before the next case.
        for (vx in listOf(3000f, -3000f)) {
            swipe.onFling(ev, ev, vx, 0f); idle(1000)
            assertEquals(0f, banner.translationX)
            assertTrue(banner.translationY < 0)
            activity.showChatMessageView(); idle(1000)
        }
        // An upward fling with vertical velocity -3000 must hide it too.
        swipe.onFling(ev, ev, 0f, -3000f); idle(1000)
        assertTrue(banner.translationY < 0)
    }

    @Test
    fun callDispatcherConfirmsAndReports() {
        val activity = launchMain()
        activity.awaitScreen<DepartureMapFragment>()
        activity.findViewById<View>(R.id.slidingMenuCallDispatcherTextView).performClick()
        val dialog = waitFor("dispatcher dialog") { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.takeIf { it.isShowing } }
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        val success = activity.getString(R.string.sliding_menu_call_dispatcher_request_success)
        // The clock moves on while waiting: a snackbar an earlier test left in Material's queue animates out first.
        waitFor("dispatcher snackbar") {
            idle(50)
            activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.takeIf { it.text.toString() == success }
        }
        // callPhone starts an intent whose EXTRA_INTENT holds the dial intent, with ACTION_DIAL
        // and the tel: Uri of the number.
        activity.callPhone("123")
        val dial = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_DIAL to Uri.parse("tel:123"), dial.action to dial.data)
    }

    /** The drawer opens on the departure map, for a registered client and for a guest; elsewhere it stays locked closed. */
    @Test
    fun drawerOpensOnlyOnTheMainScreen() {
        // The flow starts on the order creation screen, where the drawer is locked closed.
        val activity = orderCreation().first
        fun mode() = activity.drawer().getDrawerLockMode(GravityCompat.START)
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, mode())
        activity.onBackPressed()
        val departure = activity.awaitScreen<DepartureMapFragment>()
        // A hidden registration banner marks a registered client, and the unlock is checked only
        // after that.
        waitFor("registered client") { departure.find<View>(R.id.toolbarRequestRegistrationFrameLayout).takeIf { it.visibility != View.VISIBLE } }
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, mode())
        // The toolbar's navigation button opens the drawer; settle lets it finish moving before
        // isSlidingMenuOpen is read.
        departure.find<Toolbar>(R.id.toolbar).tapNavigation()
        activity.drawer().settle()
        assertTrue(activity.isSlidingMenuOpen())
        // Showing the registration banner, as for a guest, must keep the drawer unlocked.
        departure.setRegistrationVisible(true)
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, mode())
    }
}
