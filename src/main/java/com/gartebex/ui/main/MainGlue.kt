/*
 * Gives Moxy MainPresenter's view state and the binder that builds MainActivity's presenter from
 * AppGraph, with a SplashPresenter made just for it.
 */
package com.gartebex.ui.main

import base.BoundPresenter
import com.gartebex.ui.main.splash.SplashPresenter
import injection.AppGraph
import moxy.PresenterBinder
import moxy.ViewStateProvider
import moxy.presenter.PresenterField
import views.MainViewState

class `MainPresenter$$ViewStateProvider` : ViewStateProvider() {
    /**
     * A new MainViewState on each call.
     */
    override fun getViewState() = MainViewState()
}

class `MainActivity$$PresentersBinder` : PresenterBinder<MainActivity>() {
    override fun getPresenterFields(): MutableList<PresenterField<in MainActivity>> = mutableListOf(
        BoundPresenter<MainActivity, MainPresenter>("presenter", MainPresenter::class.java, { create() }) { o, p -> o.presenter = p })

    /**
     * Each call makes a new SplashPresenter held only by this MainPresenter. It shares the same
     * orderRepository, chatNotificationDao and rxBus instances taken from AppGraph.
     */
    private fun create() = with(AppGraph) {
        MainPresenter(router, flowConfig, locationProvider, locationSource, orderRepository, chatNotificationDao, rxBus,
            SplashPresenter(profileStore, loyaltyRepository, userState, orderRepository, chatNotificationDao, rxBus))
    }
}
