/*
 * List callback that forwards its presenter and the received list to
 * SplashPresenter.onListReceived.
 */
package com.gartebex.ui.main.splash

internal class SplashListHandler(private val presenter: SplashPresenter) : (List<Any?>) -> Unit {
    override fun invoke(list: List<Any?>) {
        SplashPresenter.onListReceived(presenter, list)
    }
}
