/*
 * Builds an EditOrderOptionsFragment for Cicerone navigation, passing the options with their order
 * id as a Parcelable under "dataToChangeOptions".
 */
package com.gartebex.ui.navigation

import android.os.Bundle
import androidx.fragment.app.Fragment
import model.OptionsWithOrderId
import com.gartebex.ui.main.orderOptions.editOrderOptions.EditOrderOptionsFragment
import ru.terrakok.cicerone.android.support.SupportAppScreen

/**
 * Экран редактирования опций заказа
 */
class EditOrderOptionsScreen(private val optionsWithOrderId: OptionsWithOrderId? = null) : SupportAppScreen() {

    override fun getFragment(): Fragment =
            EditOrderOptionsFragment().apply {
                // A null optionsWithOrderId leaves the fragment without any arguments Bundle, so
                // no "dataToChangeOptions" key exists.
                if (optionsWithOrderId != null) {
                    arguments = Bundle().apply { putParcelable(
                        "dataToChangeOptions", optionsWithOrderId) }
                }
            }

}
