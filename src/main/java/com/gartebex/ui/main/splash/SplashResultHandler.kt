/*
 * Result callback that passes its presenter, the stored forceRefresh flag and the StartupData to
 * SplashPresenter.onResultReceived.
 */
package com.gartebex.ui.main.splash

import model.StartupData

internal class SplashResultHandler(private val presenter: SplashPresenter, private val forceRefresh: Boolean) : (StartupData) -> Unit {
    override fun invoke(result: StartupData) {
        SplashPresenter.onResultReceived(presenter, forceRefresh, result)
    }
}
