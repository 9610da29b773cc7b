package com.gartebex.ui.main.orderProlongation

import base.PlainScreenFragment
import com.gartebex.client.millenium.R

/** Prolonging an order (argument orderProlongationData). */
class OrderProlongationFragment : PlainScreenFragment(R.string.screen_order_prolongation)
