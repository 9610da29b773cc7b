package com.gartebex.ui.main.myAddresses

import app.myaddress.MyAddressViewState
import base.BoundPresenter
import injection.AppGraph
import moxy.PresenterBinder
import moxy.ViewStateProvider
import moxy.presenter.PresenterField

/** Moxy glue written by hand (no annotation processor): the presenter's view state and the fragment's presenter. */
class `MyAddressesPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState() = MyAddressViewState()
}

class `MyAddressesFragment$$PresentersBinder` : PresenterBinder<MyAddressesFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<in MyAddressesFragment>> = mutableListOf(
        BoundPresenter("presenter", MyAddressesPresenter::class.java, { with(AppGraph) { MyAddressesPresenter(router, driverRepository, context::getString) } }) { o, p -> o.presenter = p })
}
