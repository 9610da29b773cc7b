/*
 * Checks the sliding menu on the departure map. Its header shows the version, the client name and
 * the stored photo. Its row list holds two entries, and the first opens the help page in a
 * browser. Each header entry opens its screen with the drawer shut and locked. The last steps
 * choose a payment method through the menu's route, which returns to the departure map with a
 * dialog naming the card. Each test launches its own MainActivity against the shared test service.
 */
package com.gartebex.ui.main.slidingMenu

import android.content.Intent
import android.net.Uri
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import java.io.File
import org.junit.Assert.assertNotNull
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gartebex.client.millenium.R
import com.gartebex.ui.main.departureAddressMapScreen.DepartureMapFragment
import com.gartebex.ui.navigation.*
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.gartebex.ui.main.paymentMethods.selection.PaymentSelectionFragment
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import support.settle
import support.tapInDialog
import support.Service
import support.awaitScreen
import support.find
import support.idle
import support.launchMain
import support.shown
import support.waitFor

@RunWith(RobolectricTestRunner::class)
class SlidingMenuTest {
    companion object { @ClassRule @JvmField val service = Service() }

    /** Native graphics: the client's photo file is decoded as on a device. */
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun menuShowsClientVersionAndRows() {
        val app = RuntimeEnvironment.getApplication()
        // An 8×8 PNG is written to app storage and its file URI stored under the "avatar" key, so
        // the menu has a real image to decode.
        val photo = File(app.filesDir, "photo.png").apply { outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        app.getSharedPreferences("app", 0).edit().putString("avatar", Uri.fromFile(photo).toString()).commit()
        val activity = launchMain()
        activity.awaitScreen<DepartureMapFragment>()
        val menu = activity.shown<SlidingMenuFragment>()!!
        // Only the text before the first space is compared with the version string, so whatever
        // follows it in the line is ignored.
        assertEquals(activity.getString(R.string.version) + " ", menu.find<TextView>(R.id.slidingMenuVersionTextView).text.toString().substringBefore(" ") + " ")
        waitFor("client name") { menu.find<TextView>(R.id.slidingMenuClientNameTextView).text.takeIf { it == "Alex" } }
        // A drawable on the photo view shows that the stored file was loaded.
        assertNotNull(menu.find<ImageView>(R.id.slidingMenuProfilePhotoImageView).drawable)
        val rows = menu.find<RecyclerView>(R.id.slidingMenuRecyclerView)
        waitFor("menu rows") { rows.adapter?.itemCount?.takeIf { it == 2 } }
        // Measured and laid out by hand in a 1000×2000 box, so that child 0 exists to be read.
        rows.measure(0, 0); rows.layout(0, 0, 1000, 2000)
        val row = rows.getChildAt(0)
        assertEquals(activity.getString(R.string.sliding_menu_item_help), row.findViewById<TextView>(R.id.itemSlidingMenuTextView).text.toString())
        row.findViewById<View>(R.id.itemSlidingMenuConstraintLayout).performClick()
        // The help row starts an ACTION_VIEW intent instead of opening a screen; Robolectric
        // records it as the next started activity.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to Uri.parse("http://company.example/help.html"), opened.action to opened.data)
    }

    @Test
    fun rowTapsOpenTheirScreens() {
        val activity = launchMain()
        activity.awaitScreen<DepartureMapFragment>()
        val menu = activity.shown<SlidingMenuFragment>()!!
        waitFor("client data") { menu.find<TextView>(R.id.slidingMenuClientNameTextView).text.takeIf { it == "Alex" } }
        // Each header view id is paired with the screen its tap should open; the screen's
        // getFragment gives the fragment class expected in main_container.
        val rows = listOf(R.id.slidingMenuClientBonusLinerLayout to BonusesRegistrationScreen(), R.id.slidingMenuClientNameTextView to ProfileScreen(), R.id.slidingMenuClientAddressTextView to MyAddressesScreen(),
            R.id.slidingMenuClientHistoryTextView to OrdersListScreen(), R.id.slidingMenuClientPayPreferDefaultLinerLayout to PaymentSelectionScreen(),
            R.id.slidingMenuHitchhikingTextView to HitchhikingScreen(), R.id.slidingMenuSettingsTextView to SettingsScreen(),
            R.id.slidingMenuAboutAppView to AboutAppScreen(), R.id.slidingMenuPromoTextView to PromoScreen())
        val drawer = activity.findViewById<DrawerLayout>(R.id.activityMainDrawerLayout)
        for ((id, screen) in rows) {
            // Opened without animation before every tap, so each entry is tapped from an open
            // drawer.
            drawer.openDrawer(GravityCompat.START, false)
            menu.find<View>(id).performClick()
            // The idle covers the click guard and the fragment transaction; settle then runs the
            // drawer's slide to its end, since no frames are drawn.
            idle(200); drawer.settle()
            // A screen counts as open once main_container holds a resumed fragment of the class
            // that screen builds.
            waitFor(screen.screenKey) { activity.supportFragmentManager.findFragmentById(R.id.main_container)?.takeIf { it.javaClass == screen.getFragment()!!.javaClass && it.isResumed } }
            // The screen key is the failure message; the drawer must be shut and locked closed
            // while the screen shows.
            assertEquals(screen.screenKey, false to DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.isSlidingMenuOpen() to drawer.getDrawerLockMode(GravityCompat.START))
            activity.onBackPressed()
            // Back must return to the departure map before the next entry is tried.
            activity.awaitScreen<DepartureMapFragment>()
        }
        // The payment entry once more, this time to choose row 1 for payment.
        menu.find<View>(R.id.slidingMenuClientPayPreferDefaultLinerLayout).performClick(); idle(200)
        val methods = activity.awaitScreen<PaymentSelectionFragment>().find<RecyclerView>(R.id.paymentSelectionRecyclerView)
        // waitFor returns the view holder once row 1 is bound, and that row is then tapped.
        waitFor("payment methods") { methods.findViewHolderForAdapterPosition(1) }.itemView.performClick()
        tapInDialog(R.id.paymentOptionTypeUseForPayView)
        activity.awaitScreen<DepartureMapFragment>()
        // Opened from the menu rather than from order creation, the choice returns to the
        // departure map, and a dialog there names the chosen card.
        waitFor("payment dialog") { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<TextView>(android.R.id.message).text.contains("Visa **** 4242") } }
    }
}
