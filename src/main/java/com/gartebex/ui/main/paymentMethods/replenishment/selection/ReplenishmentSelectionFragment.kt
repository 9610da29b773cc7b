package com.gartebex.ui.main.paymentMethods.replenishment.selection

import base.PlainScreenFragment
import com.gartebex.client.millenium.R

/** Choosing how to pay a debt (argument replenishmentMethod). */
class ReplenishmentSelectionFragment : PlainScreenFragment(R.string.screen_replenishment_selection)
