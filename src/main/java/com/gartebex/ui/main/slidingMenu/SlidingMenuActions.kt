package com.gartebex.ui.main.slidingMenu

import androidx.appcompat.app.AlertDialog
import com.gartebex.client.millenium.R
import com.gartebex.ui.navigation.HitchhikingScreen
import com.gartebex.ui.navigation.MyAddressesScreen
import com.gartebex.ui.navigation.OrdersListScreen
import com.gartebex.ui.navigation.PaymentSelectionScreen
import com.gartebex.ui.navigation.ProfileScreen
import com.gartebex.ui.navigation.SettingsScreen
import injection.AppGraph
import payment.PaymentMethods
import ru.terrakok.cicerone.android.support.SupportAppScreen
import com.gartebex.ui.main.paymentMethods.selection.title

/** A delayed menu-row action: closes the menu and opens the row's screen through the Router. */
abstract class MenuRowAction(private val fragment: SlidingMenuFragment, private val screen: () -> SupportAppScreen) : () -> Unit {
    override fun invoke() = fragment.closeMenuThen { AppGraph.router.navigateTo(screen()) }
}

/** Client name row: the profile. */
class TagsSelectListener(fragment: SlidingMenuFragment) : MenuRowAction(fragment, ::ProfileScreen)

/** Addresses row: the client's saved addresses. */
class OriginSearchListener(fragment: SlidingMenuFragment) : MenuRowAction(fragment, ::MyAddressesScreen)

/** History row: the client's orders. */
class DestinationSearchCallback(fragment: SlidingMenuFragment) : MenuRowAction(fragment, ::OrdersListScreen)

/** Preferred payment row: the payment methods. */
class SearchResultCallback(fragment: SlidingMenuFragment) : MenuRowAction(fragment, { PaymentSelectionScreen(fromMenu = true) })

/** Hitchhiking row. */
class OriginSearchCallback(fragment: SlidingMenuFragment) : MenuRowAction(fragment, ::HitchhikingScreen)

/** Settings row. */
class PriceSelectListener(fragment: SlidingMenuFragment) : MenuRowAction(fragment, ::SettingsScreen)

/** Tells the client which payment method is preferred now. */
class PaymentDialog(method: PaymentMethods.PaymentMethod, fragment: SlidingMenuFragment) {
    private val dialog = AlertDialog.Builder(fragment.requireContext())
        .setTitle(R.string.payment_dialog_title)
        .setMessage(method.title(fragment.requireContext()))
        .setPositiveButton(R.string.ok, null)
        .create()

    fun show() = dialog.show()
}
