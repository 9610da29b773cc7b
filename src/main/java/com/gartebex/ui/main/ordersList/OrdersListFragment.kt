package com.gartebex.ui.main.ordersList

import base.PlainScreenFragment
import com.gartebex.client.millenium.R
import base.PlainRefresher

/** The client's orders (history). */
class OrdersListFragment : PlainScreenFragment(R.string.screen_orders_list) {
    val presenter = PlainRefresher(this)
}
