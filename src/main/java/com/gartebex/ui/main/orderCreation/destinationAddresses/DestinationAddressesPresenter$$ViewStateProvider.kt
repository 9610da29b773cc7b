/*
 * Moxy view-state provider that returns a new DestinationAddressesViewState from each getViewState
 * call.
 */
package com.gartebex.ui.main.orderCreation.destinationAddresses

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

class `DestinationAddressesPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView?> {
        return DestinationAddressesViewState()
    }
}
