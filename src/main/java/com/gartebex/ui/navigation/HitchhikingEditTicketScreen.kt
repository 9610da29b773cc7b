/*
 * Opens a HitchhikingEditTicketFragment with the ticket's TicketEditData stored under
 * "dataForEditTickets". Unlike the screens here that take nullable data, this argument is
 * required, so a Bundle is attached on every call.
 */
package com.gartebex.ui.navigation

import android.os.Bundle
import androidx.fragment.app.Fragment
import model.TicketEditData
import com.gartebex.ui.main.hitchhiking.editTicket.HitchhikingEditTicketFragment
import ru.terrakok.cicerone.android.support.SupportAppScreen

/**
 * Hitchhiking edit ticket screen
 */
class HitchhikingEditTicketScreen(private val ticketModel: TicketEditData) : SupportAppScreen() {

    override fun getFragment(): Fragment =
        HitchhikingEditTicketFragment().apply {
            arguments = Bundle().apply{
                putParcelable("dataForEditTickets", ticketModel)
            }
        }

}
