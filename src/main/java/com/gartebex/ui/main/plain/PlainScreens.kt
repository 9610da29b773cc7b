package com.gartebex.ui.main.plain

import base.PlainScreenFragment
import com.gartebex.client.millenium.R

/** Screens the menu and notifications open, in their plainest form. */
class SettingsFragment : PlainScreenFragment(R.string.screen_settings)
class HitchhikingFragment : PlainScreenFragment(R.string.screen_hitchhiking)
class OrderBonusesFragment : PlainScreenFragment(R.string.screen_order_bonuses)
class PromoFragment : PlainScreenFragment(R.string.screen_promo)
