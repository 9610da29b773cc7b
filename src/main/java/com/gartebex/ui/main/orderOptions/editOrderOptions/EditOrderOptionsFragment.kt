package com.gartebex.ui.main.orderOptions.editOrderOptions

import base.PlainScreenFragment
import com.gartebex.client.millenium.R

/** Changing a running order's options (argument dataToChangeOptions). */
class EditOrderOptionsFragment : PlainScreenFragment(R.string.screen_edit_order_options)
