/*
 * A Cicerone screen that builds a new AboutAppFragment, with no arguments, each time the Router
 * asks.
 */
package com.gartebex.ui.navigation

import androidx.fragment.app.Fragment
import com.gartebex.ui.main.aboutApp.AboutAppFragment
import ru.terrakok.cicerone.android.support.SupportAppScreen

/** The about-app screen (sliding menu). */
class AboutAppScreen : SupportAppScreen() {
    override fun getFragment(): Fragment = AboutAppFragment()
}
