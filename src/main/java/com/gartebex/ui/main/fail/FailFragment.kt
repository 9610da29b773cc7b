package com.gartebex.ui.main.fail

import base.PlainScreenFragment
import com.gartebex.client.millenium.R

/** The fail screen: what failed (screenTag, item, errorText, isNetworkError), back through the Router. */
class FailFragment : PlainScreenFragment(R.string.screen_fail)
