/*
 * Builds a ReplenishmentSelectionFragment for Cicerone navigation. An optional debt payment method
 * is passed under the same "replenishmentMethod" key that ReplenishmentScreen uses.
 */
package com.gartebex.ui.navigation

import android.os.Bundle
import androidx.fragment.app.Fragment
import payment.PaymentMethods
import com.gartebex.ui.main.paymentMethods.replenishment.selection.ReplenishmentSelectionFragment
import ru.terrakok.cicerone.android.support.SupportAppScreen

/**
 * A screen to choose a replenishment method.
 */
class ReplenishmentSelectionScreen(
        private val replenishmentMethod: PaymentMethods.DebtPaymentMethod? = null) : SupportAppScreen() {

    override fun getFragment(): Fragment =
        ReplenishmentSelectionFragment().apply {
            // Without a method no Bundle is set, so the fragment's arguments stay null.
            replenishmentMethod?.let { replenishmentConfig ->
                arguments = Bundle().apply { putParcelable("replenishmentMethod", replenishmentConfig) }
            }
        }

}
