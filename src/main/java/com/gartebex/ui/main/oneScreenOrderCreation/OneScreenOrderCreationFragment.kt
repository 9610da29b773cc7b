package com.gartebex.ui.main.oneScreenOrderCreation

import base.PlainScreenFragment
import com.gartebex.client.millenium.R

/** Order creation in the one-screen flow. */
class OneScreenOrderCreationFragment : PlainScreenFragment(R.string.screen_one_screen_order)
