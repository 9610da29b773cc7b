/*
 * Error callback that passes its presenter, the stored forceRefresh flag and the throwable to
 * SplashPresenter.onResultError.
 */
package com.gartebex.ui.main.splash

internal class SplashErrorHandler(private val presenter: SplashPresenter, private val forceRefresh: Boolean) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        SplashPresenter.onResultError(presenter, forceRefresh, e)
    }
}
