/*
 * Error callback that writes each throwable to Timber at error level.
 */
package com.gartebex.ui.main.orderCreation

import timber.log.Timber

object ErrorLoggingLambda : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Timber.e(error)
    }
}
