/*
 * Handles payment method state: a negative amount shows a balance error, and zero or more
 * refreshes the balance state.
 */
package com.gartebex.ui.main.orderCreation

import payment.PaymentMethods.State

class PresenterStateLambda(private val presenter: OrderCreationMapPresenter) : (State) -> Unit {
    override fun invoke(state: State) {
        if (state.amount < 0) {
            presenter.viewState.showBalanceError()
        } else {
            presenter.refreshBalanceState()
        }
    }
}
