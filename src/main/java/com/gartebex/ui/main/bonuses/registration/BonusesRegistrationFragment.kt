package com.gartebex.ui.main.bonuses.registration

import base.PlainScreenFragment
import com.gartebex.client.millenium.R

/** Joining the bonus programme (MainActivity starts the QR scanner from here). */
class BonusesRegistrationFragment : PlainScreenFragment(R.string.screen_bonuses_registration)
