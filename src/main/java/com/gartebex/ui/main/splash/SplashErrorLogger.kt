package com.gartebex.ui.main.splash

internal object SplashErrorLogger : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        // Hands the throwable to ad.a_2.a.d as is; this handler adds no handling of its own.
        ad.a_2.a.d(e)
    }
}
