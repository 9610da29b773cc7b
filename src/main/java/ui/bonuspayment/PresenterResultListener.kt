/*
 * Wraps a presenter as a BonusBalance callback, so each loaded balance is passed on to
 * onBonusBalanceLoaded.
 */
package ui.bonuspayment

import model.BonusBalance

class PresenterResultListener(
    private val presenter: BonusPaymentPresenter
) : (BonusBalance) -> Unit {

    override fun invoke(bonusBalance: BonusBalance) {
        presenter.onBonusBalanceLoaded(bonusBalance)
    }

}
