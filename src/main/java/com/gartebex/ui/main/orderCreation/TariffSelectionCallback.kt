/*
 * Relays a tariff index chosen through TariffSelectionListener to the fragment presenter's
 * selectTariffIndex.
 */
package com.gartebex.ui.main.orderCreation

import tariff.TariffSelectionListener

/**
 * Bridge object with tariff selection callback.
 */
class TariffSelectionCallback(private val fragment: OrderCreationMapFragment) : TariffSelectionListener {

    override fun onTariffIndexSelected(index: Int) {
        fragment.presenter.selectTariffIndex(index)
    }
}
