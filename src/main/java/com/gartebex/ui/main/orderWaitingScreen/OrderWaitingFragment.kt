package com.gartebex.ui.main.orderWaitingScreen

import base.PlainScreenFragment
import com.gartebex.client.millenium.R

/** Waiting for the car (argument carInfo). */
class OrderWaitingFragment : PlainScreenFragment(R.string.screen_order_waiting)
