/*
 * Failure callback that forwards its presenter and the throwable to SplashPresenter.onFailure.
 */
package com.gartebex.ui.main.splash

internal class SplashFailureHandler(private val presenter: SplashPresenter) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        SplashPresenter.onFailure(presenter, throwable)
    }
}
