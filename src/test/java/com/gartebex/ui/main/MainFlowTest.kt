package com.gartebex.ui.main

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.gartebex.client.millenium.R
import com.gartebex.ui.main.chat.ChatFragment
import com.gartebex.ui.main.departureAddressMapScreen.DepartureMapFragment
import com.gartebex.ui.main.orderProcessing.OrderProcessingFragment
import com.gartebex.ui.main.rating.RatingFragment
import com.gartebex.ui.main.slidingMenu.SlidingMenuFragment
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
import org.robolectric.shadows.ShadowDialog
import taxiservice.TaxiService

/** Jobs 1, 2, 4, 6, 9 and 35: start, notification routes, dynamic link, sliding menu, dispatcher dialog. */
@RunWith(RobolectricTestRunner::class)
class MainFlowTest {
    companion object {
        private lateinit var server: HttpServer
        @BeforeClass @JvmStatic fun start() { server = TaxiService.start() }
        @AfterClass @JvmStatic fun stop() = server.stop(0)
    }

    private fun <T : Any> waitFor(what: String, get: () -> T?): T {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("timed out: $what")
    }

    private inline fun <reified F : Fragment> FragmentActivity.shown(): F? =
        supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull { it.isResumed }

    /** One activity at a time: the graph's single NavigatorHolder serves the resumed one. */
    private fun launch(vararg extras: Pair<String, String>, check: (MainActivity) -> Any?) {
        val intent = Intent(Intent.ACTION_MAIN).apply { extras.forEach { putExtra(it.first, it.second) } }
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        check(controller.get())
        controller.pause().stop().destroy()
    }

    @Test
    fun startShowsMainScreenAndSlidingMenu() {
        launch { activity -> startChecks(activity) }
    }

    private fun startChecks(activity: MainActivity) {
        waitFor("departure map") { activity.shown<DepartureMapFragment>() }
        val menu = activity.shown<SlidingMenuFragment>()!!
        val version = menu.requireView().findViewById<TextView>(R.id.slidingMenuVersionTextView).text.toString()
        assertTrue(version, version.startsWith(activity.getString(R.string.version) + " "))
        val rows = menu.requireView().findViewById<RecyclerView>(R.id.slidingMenuRecyclerView)
        waitFor("menu rows") { rows.adapter?.itemCount?.takeIf { it == 2 } }
        waitFor("startup data") { menu.requireView().findViewById<TextView>(R.id.slidingMenuClientNameTextView).text.takeIf { it.isNotEmpty() } }

        menu.presenter.onCallDispatcherClick()
        waitFor("dispatcher dialog") { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        activity.presenter.callDispatcher()
        val success = activity.getString(R.string.sliding_menu_call_dispatcher_request_success)
        waitFor("dispatcher snackbar") {
            activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.takeIf { it.text.toString() == success }
        }
    }

    @Test
    fun notificationsOpenTheirScreens() {
        launch("kind" to "order-completed", "orderId" to "5") { waitFor("rating") { it.shown<RatingFragment>() } }
        launch("kind" to "chat-join-request", "orderId" to "7", "location" to "car") { activity ->
            val chat = waitFor("chat") { activity.shown<ChatFragment>() }
            assertEquals(chat.getString(R.string.chat_order, 7L), chat.requireView().findViewById<TextView>(R.id.chatOrderTextView).text.toString())
        }
        assertEquals(listOf(7L), waitFor("chat record") { AppGraph.chatNotificationDao.observeOrderIds(7).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).blockingGet().takeIf { it.isNotEmpty() } })
        launch("kind" to "other") { activity ->
            waitFor("main screen") { activity.shown<DepartureMapFragment>() }
            activity.presenter.onDynamicLinkReceived(Uri.parse("http://company.example/order/12"))
            waitFor("linked order") { activity.shown<OrderProcessingFragment>() }
        }
    }
}
