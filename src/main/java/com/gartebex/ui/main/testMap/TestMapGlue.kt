package com.gartebex.ui.main.testMap

import base.BoundPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField

/** Moxy glue written by hand: creates the fragment's presenter from the app graph. */
class `TestMapFragment$$PresentersBinder` : PresenterBinder<TestMapFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<in TestMapFragment>> = mutableListOf(
        BoundPresenter("presenter", TestMapPresenter::class.java, { TestMapPresenter() }) { o, p -> o.presenter = p })
}
