/*
 * Throwable handler that passes every error to Timber's error log.
 */
package com.gartebex.ui.main.orderCreation

import timber.log.Timber

object ErrorReportingLambda : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        Timber.e(throwable)
    }
}
