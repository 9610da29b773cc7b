/*
 * Declares the destination list's one view command and a view state that records it, so Moxy can
 * replay the latest addresses and flags to a view that attaches again.
 */
package com.gartebex.ui.main.orderCreation.destinationAddresses

import base.CommandViewState
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType
import model.AddressPoint

@StateStrategyType(AddToEndSingleStrategy::class)
interface DestinationAddressesView : MvpView {
    fun showAddresses(addresses: List<AddressPoint>, canMove: Boolean, canRemove: Boolean)
}

class DestinationAddressesViewState : CommandViewState<DestinationAddressesView>(), DestinationAddressesView {
    /**
     * Registers the call under the name showAddresses with AddToEndSingleStrategy, which in Moxy
     * keeps only the newest such command.
     */
    override fun showAddresses(addresses: List<AddressPoint>, canMove: Boolean, canRemove: Boolean) =
        command("showAddresses", AddToEndSingleStrategy::class) { it.showAddresses(addresses, canMove, canRemove) }
}
