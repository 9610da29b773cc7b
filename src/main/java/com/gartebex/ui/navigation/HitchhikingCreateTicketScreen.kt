/*
 * Opens a HitchhikingCreateTicketFragment for Cicerone navigation. The non-null
 * HitchhikeFilterField is always stored under "dataForCreateTickets", so the fragment gets the
 * filter field it was navigated with on every call.
 */
package com.gartebex.ui.navigation

import android.os.Bundle
import androidx.fragment.app.Fragment
import model.HitchhikeFilterField
import com.gartebex.ui.main.hitchhiking.createTicket.HitchhikingCreateTicketFragment
import ru.terrakok.cicerone.android.support.SupportAppScreen

/**
 * Hitchhiking create ticket screen
 */
class HitchhikingCreateTicketScreen(
    private val hitchhikeFilterFieldForCreateTicket: HitchhikeFilterField) : SupportAppScreen() {

    override fun getFragment(): Fragment =
        HitchhikingCreateTicketFragment().apply {
            arguments = Bundle().apply {
                putParcelable("dataForCreateTickets", hitchhikeFilterFieldForCreateTicket)
            }
        }

}
