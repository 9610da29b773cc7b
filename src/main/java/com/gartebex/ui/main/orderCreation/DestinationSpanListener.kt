/*
 * Once the destination text view has been laid out, this listener turns every '#' in the address
 * text into a next-arrow image span. It then shows the text, posts a UiRunnable for the view and
 * notifies the fragment. The listener removes itself only on a run where the view exists, so the
 * work happens once per registration.
 */
package com.gartebex.ui.main.orderCreation

import android.text.SpannableString
import android.text.Spanned
import android.view.ViewTreeObserver
import android.widget.TextView
import app.ui.runnables.UiRunnable
import com.gartebex.client.millenium.R

/**
 * Layout listener for [NextArrowSpan].
 */
class DestinationSpanListener(
    private val fragment: OrderCreationMapFragment,
    private val addressText: String,
    private val addressCount: Int
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // With no fragment view it returns before unregistering, so a later layout pass tries
        // again.
        val destinationView = fragment.view?.findViewById<TextView>(R.id.fragmentOrderCreationAddressDestinationNameTextView) ?: return

        // Clear listener.
        destinationView.viewTreeObserver.removeOnGlobalLayoutListener(this)

        val spannable = SpannableString(addressText)
        for (index in addressText.indices) {
            if (addressText[index].toString() == "#") {
                // A null context yields no span, and that '#' stays plain text.
                val span = fragment.context?.let(::NextArrowSpan)
                if (span != null) {
                    // The range first..last is index to index + 1, so the span covers just the
                    // '#'. For "A#B" the span is set from 1 to 2.
                    val range = index..(index + 1)
                    spannable.setSpan(span, range.first, range.last, Spanned.SPAN_INTERMEDIATE)
                }
            }
        }

        destinationView.text = spannable
        // addressCount and 1 are handed to UiRunnable unchanged.
        destinationView.post(UiRunnable(destinationView, fragment, addressCount, 1))
        fragment.onDestinationAddressUpdated()
    }
}
