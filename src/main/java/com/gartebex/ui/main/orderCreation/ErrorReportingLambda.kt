package com.gartebex.ui.main.orderCreation

/**
 * Same call as ErrorLoggingLambda; the throwable is passed on unchanged.
 */
object ErrorReportingLambda : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        ad.a_2.a.d(throwable)
    }
}
