package com.gartebex.ui.main.splash

import timber.log.Timber

internal object SplashErrorLogger : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        // Hands the throwable to Timber.e as is; this handler adds no handling of its own.
        Timber.e(e)
    }
}
