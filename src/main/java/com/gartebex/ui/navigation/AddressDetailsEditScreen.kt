/*
 * Builds an AddressDetailsEditFragment for Cicerone navigation in one of three cases: with a
 * created order id, with an existing client address, or with neither. At most one argument is
 * passed, and the order of the checks below decides which one.
 */
package com.gartebex.ui.navigation

import android.os.Bundle
import androidx.fragment.app.Fragment
import model.AddressItem2
import com.gartebex.ui.main.addressDetails.AddressDetailsEditFragment
import ru.terrakok.cicerone.android.support.SupportAppScreen

/**
 * Экран редактирования деталей адреса подачи
 */
class AddressDetailsEditScreen(private val createdOrderId: Long? = null,
                               private val clientAddressForEdit: AddressItem2? = null) : SupportAppScreen() {

    override fun getFragment(): Fragment =
            if (createdOrderId != null) {
                AddressDetailsEditFragment().apply {
                    arguments = Bundle().apply { putLong("orderId", createdOrderId) }
                }
            } else {
                if (clientAddressForEdit != null) {
                    AddressDetailsEditFragment().apply {
                        arguments = Bundle().apply { putParcelable("clientAddress", clientAddressForEdit) }
                    }
                } else {
                    // With neither value, the fragment is created with no arguments Bundle.
                    AddressDetailsEditFragment()
                }
            }

}
