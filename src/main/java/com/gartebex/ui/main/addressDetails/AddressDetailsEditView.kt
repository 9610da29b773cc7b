/*
 * Declares the address-detail editor's view commands and the view state that records them for
 * Moxy. Screen content uses the interface's AddToEndSingleStrategy: details, name and the
 * add-to-my-addresses button keep only their latest call, replayed to a re-created view.
 * hideKeyboard and showAddressSaved override this with OneExecutionStateStrategy, so they run once
 * and are not replayed.
 */
package com.gartebex.ui.main.addressDetails

import base.CommandViewState
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType
import model.AddressItem2 as ClientAddress

@StateStrategyType(AddToEndSingleStrategy::class)
interface AddressDetailsEditView : MvpView {
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun hideKeyboard()
    fun showAddressDetails(addressDetails: ClientAddress.AddressDetails)
    fun showAddressName(addressName: String)
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showAddressSaved()
    fun showAddToMyAddressButton()
}

/**
 * Each override passes its method's name and the same strategy as its declaration. When adding a
 * method, keep both in step with the interface.
 */
class AddressDetailsEditViewState : CommandViewState<AddressDetailsEditView>(), AddressDetailsEditView {
    override fun hideKeyboard() = command("hideKeyboard", OneExecutionStateStrategy::class) { it.hideKeyboard() }
    override fun showAddressDetails(addressDetails: ClientAddress.AddressDetails) =
        command("showAddressDetails", AddToEndSingleStrategy::class) { it.showAddressDetails(addressDetails) }
    override fun showAddressName(addressName: String) = command("showAddressName", AddToEndSingleStrategy::class) { it.showAddressName(addressName) }
    /**
     * The saved notice runs once and does not reappear after the view is re-created.
     */
    override fun showAddressSaved() = command("showAddressSaved", OneExecutionStateStrategy::class) { it.showAddressSaved() }
    override fun showAddToMyAddressButton() = command("showAddToMyAddressButton", AddToEndSingleStrategy::class) { it.showAddToMyAddressButton() }
}
