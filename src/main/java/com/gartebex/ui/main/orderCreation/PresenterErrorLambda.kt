/*
 * Error callback that logs every throwable to Timber at error level.
 */
package com.gartebex.ui.main.orderCreation

import timber.log.Timber

class PresenterErrorLambda(private val presenter: OrderCreationMapPresenter) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Timber.e(error)
    }
}
