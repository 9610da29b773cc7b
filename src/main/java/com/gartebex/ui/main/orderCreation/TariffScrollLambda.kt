/*
 * Scrolls the tariffs recycler to the given position. requireView throws if the fragment has no
 * view when this is called.
 */
package com.gartebex.ui.main.orderCreation

import com.gartebex.client.millenium.R
import com.gartebex.ui.customView.tariffsRecycler.TariffRecycler

class TariffScrollLambda(private val fragment: OrderCreationMapFragment) : (Int) -> Unit {
    override fun invoke(position: Int) {
        fragment.requireView().findViewById<TariffRecycler>(R.id.fragmentOrderCreationTariffsRecyclerView).scrollToItem(position)
    }
}
