/*
 * Builds an AdditionCardFragment for Cicerone navigation, handing it the optional card reference
 * as a Parcelable argument under the key "cardAdditionRef".
 */
package com.gartebex.ui.navigation

import android.os.Bundle
import androidx.fragment.app.Fragment
import model.AdditionCardRef
import com.gartebex.ui.main.paymentMethods.additionCard.AdditionCardFragment
import ru.terrakok.cicerone.android.support.SupportAppScreen

/**
 * Экран для добавления нового способа оплаты
 */
class AdditionCardScreen(private val cardAdditionRef: AdditionCardRef? = null) : SupportAppScreen() {

    override fun getFragment(): Fragment =
        AdditionCardFragment().apply {
            // With no reference the fragment gets no arguments Bundle at all, so its arguments
            // stay null.
            if (cardAdditionRef != null) {
                arguments = Bundle().apply {
                    putParcelable("cardAdditionRef", cardAdditionRef)
                }
            }
        }

}
