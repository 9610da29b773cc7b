/*
 * Supplies Moxy with a new TestMapViewState for TestMapPresenter on each getViewState call.
 */
package com.gartebex.ui.main.testMap

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

import testmapview.TestMapViewState

class `TestMapPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView?> =
        TestMapViewState()
}
