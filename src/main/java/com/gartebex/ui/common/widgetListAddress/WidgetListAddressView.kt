/*
 * Declares the address widget's view command and the view state that queues it for Moxy.
 */
package com.gartebex.ui.common.widgetListAddress

import base.CommandViewState
import model.AddressItem2
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

/**
 * Set on the interface, this strategy covers every method, so only the latest showAddresses is
 * kept and replayed to a re-created view.
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface WidgetListAddressView : MvpView {
    fun showAddresses(addressesList: List<AddressItem2>, isDestination: Boolean)
}

class WidgetListAddressViewState : CommandViewState<WidgetListAddressView>(), WidgetListAddressView {
    override fun showAddresses(addressesList: List<AddressItem2>, isDestination: Boolean) =
        command("showAddresses", AddToEndSingleStrategy::class) { it.showAddresses(addressesList, isDestination) }
}
