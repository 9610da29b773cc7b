/*
 * Creates a fresh NoServiceZoneOverlayFragment on each getFragment call, with no arguments
 * attached.
 */
package com.gartebex.ui.navigation

import androidx.fragment.app.Fragment
import overlay.NoServiceZoneOverlayFragment
import ru.terrakok.cicerone.android.support.SupportAppScreen

/**
 * No service zone overlay screen.
 */
class NoServiceZoneOverlayScreen() : SupportAppScreen() {

    override fun getFragment(): Fragment = NoServiceZoneOverlayFragment()

}
