package com.gartebex.ui.main.orderOptions.editOrderComment

import base.PlainScreenFragment
import com.gartebex.client.millenium.R

/** Changing a running order's comment (argument dataToChangeComment). */
class EditOrderCommentFragment : PlainScreenFragment(R.string.screen_edit_order_comment)
