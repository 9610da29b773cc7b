/*
 * Opens a ProcessingDestinationAddressFragment for an order in progress, passing the order id and
 * its destination addresses in one Bundle.
 */
package com.gartebex.ui.navigation

import android.os.Bundle
import androidx.fragment.app.Fragment
import model.AddressItem2
import com.gartebex.ui.main.orderProcessing.destinationAddresses.ProcessingDestinationAddressFragment
import ru.terrakok.cicerone.android.support.SupportAppScreen

/**
 * Экран адресов назначения выполняемого заказа.
 */
class ProcessingDestinationAddressesScreen(private val orderId: Long, private val addresses: List<AddressItem2>) : SupportAppScreen() {

    override fun getFragment(): Fragment =
        ProcessingDestinationAddressFragment().apply {
            arguments = Bundle().apply {
                // The List is stored through toTypedArray as a Parcelable array, so it has to be
                // read back with the array getter; an empty list gives an empty array, not a
                // missing key.
                putParcelableArray("addresses", addresses.toTypedArray())
                putLong("orderId", orderId)
            }
        }

}
