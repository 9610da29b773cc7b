/*
 * Declares what BonusPaymentPresenter drives. The presenter calls setupBonusViews and
 * setupButtonClicks only once the bonus balance has loaded, and then shows the balance, the bounds
 * and the amount.
 */
package ui.bonuspayment

import androidx.annotation.StringRes
import java.math.BigDecimal

/** What BonusPaymentPresenter shows on the bonus payment sheet. */
interface BonusPaymentView {
    fun hideKeyboard()
    fun showBalance(balance: BigDecimal)
    fun showBalanceForPay(balanceForPay: BigDecimal)
    fun showMaximumValue(maximumValue: BigDecimal)
    fun showMinimumValue(minimumValue: BigDecimal)
    fun showMessage(@StringRes messageRes: Int)
    fun closeDialog()
    fun setMinusBonusVisible(visible: Boolean)
    fun setPlusBonusVisible(visible: Boolean)
    fun setupButtonClicks()
    fun setupBonusViews()
}
