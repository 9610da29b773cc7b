package com.gartebex.ui.navigation

import androidx.fragment.app.FragmentActivity
import ru.terrakok.cicerone.android.support.SupportAppNavigator

/** Builds the navigator that shows the Router's screens in the activity's container. */
object CiceroneNavigator {
    fun create(activity: FragmentActivity, containerId: Int) = SupportAppNavigator(activity, containerId)
}
