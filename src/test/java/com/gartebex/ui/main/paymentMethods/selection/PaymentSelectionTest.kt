/*
 * Drives the payment selection screen, opened from order creation, against the test service on
 * port 8089. It reads rows back as text and checks both the screen and the service's stored
 * payments. The screen and list getters look the fragment up on every read, so after a back press
 * or a reopening they resolve to whichever PaymentSelectionFragment is resumed then. The first
 * test's steps must run in the order written: each one changes state the next relies on, namely
 * the chosen method in activeOrderStore, the service's payment list and the row count that rows
 * waits for.
 */
package com.gartebex.ui.main.paymentMethods.selection

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import base.RowHolder
import com.gartebex.client.millenium.R
import com.gartebex.ui.main.MainActivity
import com.gartebex.ui.main.orderCreation.OrderCreationMapFragment
import com.gartebex.ui.main.paymentMethods.additionCard.AdditionCardFragment
import com.gartebex.ui.main.paymentMethods.replenishment.ReplenishmentFragment
import injection.AppGraph
import org.junit.Assert.*
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import support.*

/** Payment methods with the selected one; use, delete, top up a debt, add, pull to refresh; the error toast. */
@RunWith(RobolectricTestRunner::class)
class PaymentSelectionTest {
    // One server for the whole class, started before the first test and stopped after the last, so
    // both tests talk to the same service.
    companion object { @ClassRule @JvmField val service = Service() }

    private lateinit var activity: MainActivity
    // A getter rather than a stored value: each read waits for the resumed
    // PaymentSelectionFragment, so it follows the screen across back presses and reopenings.
    private val screen get() = activity.awaitScreen<PaymentSelectionFragment>()
    private val list get() = screen.find<RecyclerView>(R.id.paymentSelectionRecyclerView)
    // Waits until the adapter holds exactly count items and idles 100 ms so the rows are bound. It
    // then renders each row as its title, followed by a space and its value only when the value
    // view is visible; the debt row therefore reads "Personal account -150 ₽".
    private fun rows(count: Int) = waitFor("$count payment methods") { list.takeIf { it.adapter?.itemCount == count } }
        .let { l -> idle(100); (0 until count).map { l.findViewHolderForAdapterPosition(it) as RowHolder } }
        .map { "${it.title.text}${if (it.value.visibility == View.VISIBLE) " ${it.value.text}" else ""}" }

    // The default 600 ms idle first gets past the 500 ms click guard; the order creation screen's
    // payment line then opens the selection screen.
    private fun open() {
        idle(); activity.awaitScreen<OrderCreationMapFragment>().find<View>(R.id.fragmentOrderCreationPaymentMethodLinearLayout).performClick()
    }

    // Taps the row at adapter position row, then taps button in the newest dialog; tapInDialog
    // idles again so the dialog's show listeners have run.
    private fun tap(row: Int, button: Int) {
        idle(); list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        tapInDialog(button)
    }

    @Test
    fun listsUsesDeletesTopsUpAddsAndRefreshes() {
        // Only the activity of the pair is kept; the order creation fragment is looked up again by
        // awaitScreen where it is needed.
        activity = orderCreation().first
        open()
        assertEquals(listOf("Cash ✓", "Visa **** 4242", "Personal account -150 ₽"), rows(3))
        // Using the Visa row sets the active order's payment method, which then holds id 2.
        tap(1, R.id.paymentOptionTypeUseForPayView)
        assertEquals(2L, AppGraph.activeOrderStore.getPaymentMethod()?.id)
        val line = activity.awaitScreen<OrderCreationMapFragment>().find<TextView>(R.id.fragmentOrderCreationPaymentMethodNameTextView)
        // The payment line on the order creation screen changes asynchronously, so the test waits
        // for the text instead of reading it at once.
        waitFor("payment line") { line.text.takeIf { it == "Visa **** 4242" } }
        open()
        assertEquals(listOf("Cash", "Visa **** 4242 ✓", "Personal account -150 ₽"), rows(3))
        // Deleting the chosen card leaves two rows with Cash checked, removes the card from the
        // service and clears the active order's chosen method.
        tap(1, R.id.paymentOptionDeletePaymentMethodView)
        assertEquals(listOf("Cash ✓", "Personal account -150 ₽"), rows(2))
        // Reads the service's list directly, so this proves the delete reached the server and not
        // only the adapter.
        assertFalse("4242" in service("payments"))
        assertNull(AppGraph.activeOrderStore.getPaymentMethod())
        // With the card gone, row 1 is now the personal account, and its dialog offers a top-up
        // for the debt.
        tap(1, R.id.payForDebtTopUpPersonalAccountView)
        val topUp = activity.awaitScreen<ReplenishmentFragment>()
        // The plain screen's text carries the row's rendering, which shows the selected debt
        // method was passed to the replenishment screen.
        assertEquals("replenishmentMethod: Personal account -150 ₽", topUp.find<TextView>(R.id.plainScreenText).text.toString())
        // The white back icon shows on the plain screen's toolbar.
        assertEquals(activity.getColor(R.color.colorPrimary), (topUp.find<View>(R.id.plainScreenToolbar).background as ColorDrawable).color)
        activity.onBackPressed()
        screen.tap(R.id.paymentSelectionAddTextView)
        activity.awaitScreen<AdditionCardFragment>()
        // The card is posted straight to the service instead of being typed into the form, so the
        // server's list changes while the selection screen is away.
        service("payments", """{"number":"4111 1111 1111 1111"}""")
        activity.onBackPressed()
        val pull = screen.find<SwipeRefreshLayout>(R.id.paymentSelectionSwipeLayout)
        // rows(2) first makes sure two rows are laid out; the first child is then dragged 400 px
        // down, which starts the pull-to-refresh spinner.
        swipe(rows(2).let { list.getChildAt(0) }, 0f, 400f)
        assertTrue(pull.isRefreshing)
        // Robolectric draws no frames: the spinner's animation end, which calls onRefresh, is delivered by hand.
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }
            .invoke((0 until pull.childCount).map(pull::getChildAt).first { it is ImageView })
        // After the refresh, the posted number 4111 1111 1111 1111 appears last as "Card ****
        // 1111".
        assertEquals(listOf("Cash ✓", "Personal account -150 ₽", "Card **** 1111"), rows(3))
        assertFalse(pull.isRefreshing)
    }

    @Test
    fun refusedDeleteShowsTheErrorAndKeepsTheMethod() {
        activity = orderCreation().first
        open()
        rows(3)
        // Deleting Cash at row 0 is refused. The failure reaches the screen asynchronously, so the
        // test waits for the network error toast.
        tap(0, R.id.paymentOptionDeletePaymentMethodView)
        waitFor("error toast") { ShadowToast.getTextOfLatestToast()?.takeIf { it == activity.getString(R.string.error_network) } }
        // The screen still shows all three rows with Cash checked, and the next line checks that
        // the service still holds Cash too.
        assertEquals(listOf("Cash ✓", "Visa **** 4242", "Personal account -150 ₽"), rows(3))
        assertTrue("\"Cash\"" in service("payments"))
    }
}
