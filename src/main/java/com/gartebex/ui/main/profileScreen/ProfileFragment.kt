package com.gartebex.ui.main.profileScreen

import base.PlainScreenFragment
import com.gartebex.client.millenium.R

/** The client's profile. */
class ProfileFragment : PlainScreenFragment(R.string.screen_profile) {
    /** MainActivity calls this when the profile's permission request is answered. */
    fun onPermissionsGranted() = render()
}
