/*
 * Opens a BonusPaymentFragment with no arguments, and each getFragment call returns a new
 * instance.
 */
package com.gartebex.ui.navigation

import androidx.fragment.app.Fragment
import ui.bonuspayment.BonusPaymentFragment
import ru.terrakok.cicerone.android.support.SupportAppScreen

/**
 * Bonus payment screen.
 */
class BonusPaymentScreen() : SupportAppScreen() {

    override fun getFragment(): Fragment = BonusPaymentFragment()

}
