package com.gartebex.ui.main.orderCreation.destinationAddresses

import android.view.View
import com.gartebex.ui.main.orderCreation.destinationAddresses.DestinationAddressesFragment

/** A toolbar click picked by [kind]: 6 = back from the destination list. */
class PriceClickListener(private val kind: Int, private val target: Any) : View.OnClickListener {
    override fun onClick(v: View?) = when (kind) {
        6 -> (target as DestinationAddressesFragment).presenter.goBack()
        else -> throw IllegalArgumentException("Unknown click kind $kind")
    }
}
