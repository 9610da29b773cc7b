/*
 * Defines the Cicerone screens the Router navigates to. Each getFragment call builds a new
 * fragment. Where a screen has inputs, it puts them into the fragment's arguments Bundle under
 * literal keys, and the fragment must read them back with the same strings. Screens without inputs
 * return a bare fragment. The private args helper keeps the Bundle filling to one expression, so
 * most getFragment bodies are a single line.
 */
package com.gartebex.ui.navigation

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.gartebex.ui.main.bonuses.registration.BonusesRegistrationFragment
import com.gartebex.ui.main.departureAddressMapScreen.DepartureMapFragment
import com.gartebex.ui.main.fail.FailFragment
import com.gartebex.ui.main.geocoding.GeocodingFragment
import com.gartebex.ui.main.login.LoginFragment
import com.gartebex.ui.main.myAddresses.MyAddressesFragment
import com.gartebex.ui.main.oneScreenOrderCreation.OneScreenOrderCreationFragment
import com.gartebex.ui.main.orderCreation.OrderCreationMapFragment
import com.gartebex.ui.main.orderCreation.destinationAddresses.DestinationAddressesFragment
import com.gartebex.ui.main.orderProcessing.OrderProcessingFragment
import com.gartebex.ui.main.ordersList.OrdersListFragment
import com.gartebex.ui.main.paymentMethods.selection.PaymentSelectionFragment
import com.gartebex.ui.main.plain.HitchhikingFragment
import com.gartebex.ui.main.plain.OrderBonusesFragment
import com.gartebex.ui.main.plain.PromoFragment
import com.gartebex.ui.main.plain.SettingsFragment
import com.gartebex.ui.main.profileScreen.ProfileFragment
import com.gartebex.ui.main.rating.RatingFragment
import com.gartebex.ui.main.testMap.TestMapFragment
import ru.terrakok.cicerone.android.support.SupportAppScreen

/**
 * Creates a new Bundle, runs fill on it, sets it as the arguments and returns the same fragment,
 * so getFragment can return the call directly. Any arguments set earlier are replaced, not merged.
 */
private fun Fragment.args(fill: Bundle.() -> Unit) = apply { arguments = Bundle().apply(fill) }

/** The address search (geocoding) screen; a pick is stored as [data] says. */
class AddressDestinationScreen(private val data: GeocodingScreenData) : SupportAppScreen() {
    /**
     * putParcelable needs a Parcelable, so GeocodingScreenData has to stay Parcelable for this
     * line to compile.
     */
    override fun getFragment(): Fragment = GeocodingFragment().args { putParcelable(GeocodingFragment.ARG_DATA, data) }
}

/** What failed on which screen ([item] is only shown). */
class FailScreenData(val screenTag: String, val item: Any?, val errorText: String? = null, val isNetworkError: Boolean = false)

class FailScreen(private val data: FailScreenData) : SupportAppScreen() {
    /**
     * Flattens FailScreenData into four entries. item keeps only its toString text, so a null
     * item, or a null errorText, is stored as a null string. isNetworkError defaults to false.
     */
    override fun getFragment(): Fragment = FailFragment().args {
        putString("screenTag", data.screenTag)
        putString("item", data.item?.toString())
        putString("errorText", data.errorText)
        putBoolean("isNetworkError", data.isNetworkError)
    }
}

class OneScreenOrderCreation : SupportAppScreen() {
    override fun getFragment(): Fragment = OneScreenOrderCreationFragment()
}

class OrderCreationScreen(private val previousScreenKey: String) : SupportAppScreen() {
    override fun getFragment(): Fragment = OrderCreationMapFragment().args { putString("previousScreenKey", previousScreenKey) }
}

class DepartureMapScreen : SupportAppScreen() {
    override fun getFragment(): Fragment = DepartureMapFragment()
}

/**
 * The id goes under "idOrderInfo", not "orderId" as in the rating, payment and bonus screens, and
 * the fragment must read that key.
 */
class OrderProcessingScreen(private val orderId: Long) : SupportAppScreen() {
    override fun getFragment(): Fragment = OrderProcessingFragment().args { putLong("idOrderInfo", orderId) }
}

/**
 * With only an order id given, navigationType is stored as "regularNavigation", so the fragment
 * always finds both keys.
 */
class RatingScreen(private val orderId: Long, private val navigationType: String = "regularNavigation") : SupportAppScreen() {
    override fun getFragment(): Fragment = RatingFragment().args {
        putLong("orderId", orderId)
        putString("navigationType", navigationType)
    }
}

/** Payment methods; [orderId] 0 = for the order being drafted; [fromMenu]: opened by the drawer's payment row. */
class PaymentSelectionScreen(private val orderId: Long = 0, private val fromMenu: Boolean = false) : SupportAppScreen() {
    /**
     * Both values are always written. With the defaults the fragment gets orderId 0 and fromMenu
     * false, while the drawer's payment row passes fromMenu = true.
     */
    override fun getFragment(): Fragment = PaymentSelectionFragment().args { putLong("orderId", orderId); putBoolean("fromMenu", fromMenu) }
}

/**
 * This and the following screens take no parameters and return a new fragment with no arguments.
 */
class DestinationAddressesScreen : SupportAppScreen() {
    override fun getFragment(): Fragment = DestinationAddressesFragment()
}

class LoginScreen : SupportAppScreen() {
    override fun getFragment(): Fragment = LoginFragment()
}

class ProfileScreen : SupportAppScreen() {
    override fun getFragment(): Fragment = ProfileFragment()
}

class OrdersListScreen : SupportAppScreen() {
    override fun getFragment(): Fragment = OrdersListFragment()
}

class BonusesRegistrationScreen : SupportAppScreen() {
    override fun getFragment(): Fragment = BonusesRegistrationFragment()
}

class OrderBonusesScreen(private val orderId: Long) : SupportAppScreen() {
    /**
     * Uses the same "orderId" key as RatingScreen and PaymentSelectionScreen.
     */
    override fun getFragment(): Fragment = OrderBonusesFragment().args { putLong("orderId", orderId) }
}

class PromoScreen : SupportAppScreen() {
    override fun getFragment(): Fragment = PromoFragment()
}

class MyAddressesScreen : SupportAppScreen() {
    override fun getFragment(): Fragment = MyAddressesFragment()
}

class SettingsScreen : SupportAppScreen() {
    override fun getFragment(): Fragment = SettingsFragment()
}

class HitchhikingScreen : SupportAppScreen() {
    override fun getFragment(): Fragment = HitchhikingFragment()
}

/** The developer test map (opened by the start command's -Dscreen=testmap). */
class TestMapScreen : SupportAppScreen() {
    /**
     * No arguments are passed. The fragment's presenter comes from TestMapFragment's hand-written
     * binder, which constructs TestMapPresenter with no dependencies.
     */
    override fun getFragment(): Fragment = TestMapFragment()
}
