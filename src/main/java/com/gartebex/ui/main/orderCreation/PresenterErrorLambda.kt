package com.gartebex.ui.main.orderCreation

/**
 * Each error goes unchanged to the same call the error lambdas use.
 */
class PresenterErrorLambda(private val presenter: OrderCreationMapPresenter) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        ad.a_2.a.d(error)
    }
}
