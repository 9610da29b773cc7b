/*
 * Records every MyAddressView call with SkipStrategy. A call reaches only the views attached at
 * that moment, and none is ever replayed to a view that attaches later.
 */
package app.myaddress

import base.CommandViewState
import model.MyAddress
import moxy.viewstate.strategy.SkipStrategy

class MyAddressViewState : CommandViewState<MyAddressView>(), MyAddressView {
    /**
     * One strategy reference shared by all five commands.
     */
    private val skip = SkipStrategy::class
    override fun showAddresses(addresses: List<MyAddress>) = command("showAddresses", skip) { it.showAddresses(addresses) }
    override fun showMessage(message: String) = command("showMessage", skip) { it.showMessage(message) }
    override fun hideProgress() = command("hideProgress", skip) { it.hideProgress() }
    override fun showDialog(buttonText: String, message: String) = command("showDialog", skip) { it.showDialog(buttonText, message) }
    override fun removeAddress(addressId: Long) = command("removeAddress", skip) { it.removeAddress(addressId) }
}
