/*
 * Shows an order's chat header. It inflates fragment_chat, fills the order and location lines from
 * the arguments, and wires the toolbar's navigation button to leave through AppGraph's Router.
 */
package com.gartebex.ui.main.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.gartebex.client.millenium.R
import injection.AppGraph
import kotlinx.android.synthetic.main.fragment_chat.*

/** Plain chat screen of an order ("orderId"; "location": where the chat-join request came from); back via the Router. */
class ChatFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_chat, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Router.exit() closes this screen in the Cicerone chain.
        chatToolbar.setNavigationOnClickListener { AppGraph.router.exit() }
        // requireArguments throws if the fragment has no arguments. A missing orderId reads as 0.
        chatOrderTextView.text = getString(R.string.chat_order, requireArguments().getLong(ARG_ORDER_ID))
        // A missing or null location shows as an empty line.
        chatLocationTextView.text = requireArguments().getString(ARG_LOCATION).orEmpty()
    }

    // Whoever builds this fragment must put its arguments under these keys.
    companion object {
        const val ARG_ORDER_ID = "orderId"
        const val ARG_LOCATION = "location"
    }
}
