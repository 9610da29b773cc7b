/*
 * Builds a ReplenishmentFragment for Cicerone navigation, passing an optional debt payment method
 * under "replenishmentMethod".
 */
package com.gartebex.ui.navigation

import android.os.Bundle
import androidx.fragment.app.Fragment
import payment.PaymentMethods
import com.gartebex.ui.main.paymentMethods.replenishment.ReplenishmentFragment
import ru.terrakok.cicerone.android.support.SupportAppScreen

/**
 * Replenishment screen.
 */
class ReplenishmentScreen(private val replenishmentMethod: PaymentMethods.DebtPaymentMethod? = null) : SupportAppScreen() {

    override fun getFragment(): Fragment =
        ReplenishmentFragment().apply {
            // Only a non-null method creates the Bundle; with null, the fragment receives no
            // arguments.
            replenishmentMethod?.let { method ->
                arguments = Bundle().apply { putParcelable("replenishmentMethod", method) }
            }
        }

}
