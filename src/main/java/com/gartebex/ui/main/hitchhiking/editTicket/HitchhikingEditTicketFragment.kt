package com.gartebex.ui.main.hitchhiking.editTicket

import base.PlainScreenFragment
import com.gartebex.client.millenium.R

/** Editing a hitchhiking ticket (argument dataForEditTickets). */
class HitchhikingEditTicketFragment : PlainScreenFragment(R.string.screen_hitchhiking_edit)
