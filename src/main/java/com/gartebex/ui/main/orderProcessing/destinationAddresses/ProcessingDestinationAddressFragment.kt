package com.gartebex.ui.main.orderProcessing.destinationAddresses

import base.PlainScreenFragment
import com.gartebex.client.millenium.R

/** A running order's destinations (arguments addresses, orderId). */
class ProcessingDestinationAddressFragment : PlainScreenFragment(R.string.screen_processing_destinations)
