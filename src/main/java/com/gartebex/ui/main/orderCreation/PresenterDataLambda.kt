/*
 * Callback that hands each received bonus balance to the presenter's handleBonusBalance.
 */
package com.gartebex.ui.main.orderCreation

import model.BonusBalance

class PresenterDataLambda(private val presenter: OrderCreationMapPresenter) : (BonusBalance) -> Unit {
    override fun invoke(data: BonusBalance)  {
        presenter.handleBonusBalance(data)
    }
}
