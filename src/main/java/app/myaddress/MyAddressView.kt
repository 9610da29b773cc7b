/*
 * Commands the presenter sends to the saved-address screen. With SkipStrategy on the whole
 * interface, none of them are kept for replay to a reattached view.
 */
package app.myaddress

import moxy.MvpView
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType

import model.MyAddress

@StateStrategyType(SkipStrategy::class)
interface MyAddressView : MvpView {

    fun showAddresses(addresses: List<MyAddress>)

    fun showMessage(message: String)

    fun hideProgress()

    fun showDialog(buttonText: String, message: String)

    fun removeAddress(addressId: Long)
}
