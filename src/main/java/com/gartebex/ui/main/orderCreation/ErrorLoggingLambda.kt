package com.gartebex.ui.main.orderCreation

/**
 * Stateless, so one shared instance serves every error callback here.
 */
object ErrorLoggingLambda : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        ad.a_2.a.d(error)
    }
}
