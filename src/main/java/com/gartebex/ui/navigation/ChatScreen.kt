/*
 * Opens an order's chat, giving the fragment the order id and an optional location under
 * ChatFragment's own argument keys.
 */
package com.gartebex.ui.navigation

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.gartebex.ui.main.chat.ChatFragment
import ru.terrakok.cicerone.android.support.SupportAppScreen

/** The chat of an order (opened from a chat-join notification). */
class ChatScreen(private val orderId: Long, private val location: String? = null) : SupportAppScreen() {
    override fun getFragment(): Fragment = ChatFragment().apply {
        arguments = Bundle().apply {
            putLong(ChatFragment.ARG_ORDER_ID, orderId)
            // A null location is still written, so the key is always present, with a null value.
            putString(ChatFragment.ARG_LOCATION, location)
        }
    }
}
