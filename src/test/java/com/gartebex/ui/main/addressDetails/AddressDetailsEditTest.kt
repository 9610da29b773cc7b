/*
 * Edits address details along three paths. The first edits an order opened from a notification.
 * The second adds a client address to my addresses while also updating the draft's departure. The
 * third uses a presenter built outside the UI, which first fails to load and then loads. Addresses
 * come from the order repository's lookups, so the same place returns under the same name each
 * time. Results are checked where they land: the service's stored order, the driver repository,
 * the local address table and the active order store.
 */
package com.gartebex.ui.main.addressDetails

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.gartebex.client.millenium.R
import com.gartebex.ui.main.departureAddressMapScreen.DepartureMapFragment
import com.gartebex.ui.main.orderProcessing.OrderProcessingFragment
import com.gartebex.ui.navigation.AddressDetailsEditScreen
import dto.OrderRequest
import timer.PollingScheduler
import injection.AppGraph
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import io.reactivex.rxjava3.schedulers.Schedulers
import org.robolectric.shadows.ShadowToast
import ru.terrakok.cicerone.Cicerone
import ru.terrakok.cicerone.Navigator
import ru.terrakok.cicerone.commands.Command
import support.*

/** An order's or the draft's departure details are edited and saved; a client address joins my addresses. */
@RunWith(RobolectricTestRunner::class)
class AddressDetailsEditTest {
    companion object { @ClassRule @JvmField val service = Service() }

    // A getter, so each use reads AppGraph.orderRepository afresh.
    private val repo get() = AppGraph.orderRepository
    // A reverse lookup at fixed coordinates that keeps the first match; each call makes a new
    // lookup.
    private fun lenina() = repo.findAddresses(54.9701, 73.3801).blockingGet().first()

    // Fields are filled as front door, flat, comment; zip stops at the shorter list, so fewer
    // texts leave the later fields untouched.
    private fun AddressDetailsEditFragment.type(vararg texts: String) =
        listOf(R.id.addressDetailsFrontDoorNumberEditText, R.id.addressDetailsFlatNumberEditText, R.id.addressDetailsCommentEditText)
            .zip(texts).forEach { (id, text) -> find<EditText>(id).setText(text) }

    @Test
    fun orderAddressDetailsReachTheService() {
        val to = repo.findAddresses(54.9397, 73.3869).blockingGet().first()
        val tariff = repo.getTariffs(listOf(lenina().point.position!!, to.point.position!!)).blockingGet().tariffs.first()
        val id = repo.createOrder(OrderRequest(lenina(), listOf(to.point), tariff.id, tariff.price!!, null, "", null, 0)).blockingGet()
        val activity = launchMain("kind" to "order-created", "orderId" to "$id")
        // changeAddressDetails on the processing presenter is the call that opens the edit screen
        // here.
        activity.awaitScreen<OrderProcessingFragment>().presenter.changeAddressDetails()
        val edit = activity.awaitScreen<AddressDetailsEditFragment>()
        val name = edit.find<TextView>(R.id.addressDetailsEditAddressTextView)
        // Typing starts only after the order's departure name has appeared.
        waitFor("address name") { name.text.takeIf { it == "Lenina Street, 10" } }
        edit.type("2", "15", "ring twice")
        edit.find<View>(R.id.addressDetailsEditDoneTextView).performClick()
        activity.awaitScreen<OrderProcessingFragment>()
        val order = service("orders/$id")
        // The message argument prints the whole stored order on failure; the typed values must
        // appear in entrance, flat, comment order.
        assertTrue(order, order.contains("\"entrance\":\"2\",\"flat\":\"15\",\"comment\":\"ring twice\""))
    }

    @Test
    fun clientAddressToDraftAndMyAddresses() {
        val activity = launchMain()
        activity.awaitScreen<DepartureMapFragment>()
        // The draft's departure is set first, and Done below must write the comment into it.
        AppGraph.activeOrderStore.departure = lenina()
        AppGraph.router.navigateTo(AddressDetailsEditScreen(clientAddressForEdit = lenina()))
        val edit = activity.awaitScreen<AddressDetailsEditFragment>()
        assertEquals("Lenina Street, 10", edit.find<TextView>(R.id.addressDetailsEditAddressTextView).text.toString())
        edit.type("1", "7", "gate")
        edit.find<View>(R.id.addressDetailsEditAddToMyAddressTextView).performClick()
        waitFor("saved toast") { ShadowToast.getTextOfLatestToast()?.takeIf { it == activity.getString(R.string.address_saved_to_my_address) } }
        assertTrue(AppGraph.driverRepository.getAddresses().blockingGet().any { it.point.toAddress() == "Lenina Street, 10" })
        // Exactly one row in the local address table, with flat "7" and front door "1" as typed.
        val row = AppGraph.database.addressDao().observeAll().subscribeOn(Schedulers.io()).blockingGet().single()
        assertEquals("7" to "1", row.numberFlat to row.numberFrontDoor)
        edit.find<View>(R.id.addressDetailsEditDoneTextView).performClick()
        activity.awaitScreen<DepartureMapFragment>()
        assertEquals("gate", AppGraph.activeOrderStore.departure!!.details.comment)
    }

    @Test
    fun loadsAgainAfterAFailedLoad() {
        val cicerone = Cicerone.create()
        var failScreen = false
        // The navigator records only that some command arrived, so any navigation after the failed
        // load counts.
        cicerone.navigatorHolder.setNavigator(object : Navigator { override fun applyCommands(commands: Array<out Command>) { failScreen = true } })
        // Built by hand from AppGraph parts with this Cicerone's router, so its navigation reaches
        // only the navigator above.
        val presenter = with(AppGraph) { AddressDetailsEditPresenter(cicerone.router, rxBus, profileStore, activeOrderStore, driverRepository, orderRepository) }
        // No order with id 999_999 is created, and the wait below expects a navigation command
        // after this load.
        presenter.setOrderId(999_999)
        waitFor("failed load answered") { true.takeIf { failScreen } }
        val to = repo.findAddresses(54.9397, 73.3869).blockingGet().first()
        val tariff = repo.getTariffs(listOf(lenina().point.position!!, to.point.position!!)).blockingGet().tariffs.first()
        presenter.setOrderId(repo.createOrder(OrderRequest(lenina(), listOf(to.point), tariff.id, tariff.price!!, null, "", null, 0)).blockingGet())
        // Success is read from the polling scheduler: once the real order loads, task 2 must be
        // pending.
        assertNotNull(waitFor("order loaded") { PollingScheduler.Task(2).pending() })
    }
}
