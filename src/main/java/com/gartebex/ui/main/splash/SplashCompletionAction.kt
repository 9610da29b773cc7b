/*
 * Completion callback that forwards to SplashPresenter.onCompleted with its presenter.
 */
package com.gartebex.ui.main.splash

internal class SplashCompletionAction(private val presenter: SplashPresenter) : () -> Unit {
    override fun invoke() {
        SplashPresenter.onCompleted(presenter)
    }
}
