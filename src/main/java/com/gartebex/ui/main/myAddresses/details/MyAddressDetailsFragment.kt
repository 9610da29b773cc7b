package com.gartebex.ui.main.myAddresses.details

import base.PlainScreenFragment
import com.gartebex.client.millenium.R

/** One saved address (argument myAddress). */
class MyAddressDetailsFragment : PlainScreenFragment(R.string.screen_my_address_details)
