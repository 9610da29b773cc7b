package com.gartebex.ui.main.paymentMethods.additionCard

import base.PlainScreenFragment
import com.gartebex.client.millenium.R

/** Adding a payment card (argument cardAdditionRef). */
class AdditionCardFragment : PlainScreenFragment(R.string.screen_addition_card)
