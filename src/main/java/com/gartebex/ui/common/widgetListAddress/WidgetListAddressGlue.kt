package com.gartebex.ui.common.widgetListAddress

import base.BoundPresenter
import moxy.PresenterBinder
import moxy.ViewStateProvider
import moxy.presenter.PresenterField

/** Moxy glue written by hand (no annotation processor): the presenter's view state and the fragment's presenter. */
class `WidgetListAddressPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState() = WidgetListAddressViewState()
}

class `WidgetListAddressFragment$$PresentersBinder` : PresenterBinder<WidgetListAddressFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<in WidgetListAddressFragment>> = mutableListOf(
        BoundPresenter("presenter", WidgetListAddressPresenter::class.java, { WidgetListAddressPresenter() }) { o, p -> o.presenter = p })
}
