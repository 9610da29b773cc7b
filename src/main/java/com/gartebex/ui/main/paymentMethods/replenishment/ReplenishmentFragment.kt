package com.gartebex.ui.main.paymentMethods.replenishment

import base.PlainScreenFragment
import com.gartebex.client.millenium.R

/** Paying a debt (argument replenishmentMethod). */
class ReplenishmentFragment : PlainScreenFragment(R.string.screen_replenishment)
