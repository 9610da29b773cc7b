package com.gartebex.ui.main.hitchhiking.createTicket

import base.PlainScreenFragment
import com.gartebex.client.millenium.R

/** Creating a hitchhiking ticket (argument dataForCreateTickets). */
class HitchhikingCreateTicketFragment : PlainScreenFragment(R.string.screen_hitchhiking_create)
