/*
 * Shows a plain titled sign-in screen that holds a PlainRefresher bound to itself.
 */
package com.gartebex.ui.main.login

import base.PlainScreenFragment
import com.gartebex.client.millenium.R
import base.PlainRefresher

/** Sign-in / registration. */
class LoginFragment : PlainScreenFragment(R.string.screen_login) {
    val presenter = PlainRefresher(this)
}
