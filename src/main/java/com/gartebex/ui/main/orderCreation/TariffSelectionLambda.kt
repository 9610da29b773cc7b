/*
 * Selects a tariff on both sides: it first highlights the item at index in the tariffs recycler,
 * then has the presenter select the tariff by id.
 */
package com.gartebex.ui.main.orderCreation

import com.gartebex.client.millenium.R
import com.gartebex.ui.customView.tariffsRecycler.TariffRecycler

class TariffSelectionLambda(private val fragment: OrderCreationMapFragment) : (Long, Int) -> Unit {

    override fun invoke(tariffId: Long, index: Int)  {
        // requireView throws IllegalStateException if the fragment has no view.
        fragment.requireView().findViewById<TariffRecycler>(R.id.fragmentOrderCreationTariffsRecyclerView).selectItem(index)
        val presenter = fragment.presenter
        presenter.viewState.showMessage("")
        presenter.selectTariff(tariffId)
    }
}
