/*
 * Builds a MyAddressDetailsFragment for Cicerone navigation. Passing a MyAddress stores it under
 * "myAddress", while omitting it leaves the fragment's arguments unset.
 */
package com.gartebex.ui.navigation

import android.os.Bundle
import androidx.fragment.app.Fragment
import model.MyAddress
import com.gartebex.ui.main.myAddresses.details.MyAddressDetailsFragment
import ru.terrakok.cicerone.android.support.SupportAppScreen

/**
 * Экран добавления/ редактирования адреса
 */
class MyAddressDetailsScreen(private val myAddress: MyAddress? = null) : SupportAppScreen() {

    override fun getFragment(): Fragment =
            MyAddressDetailsFragment().apply {
                // No address means the fragment gets no Bundle at all.
                if (myAddress != null) {
                    arguments = Bundle().apply { putParcelable("myAddress", myAddress) }
                }
            }

}
