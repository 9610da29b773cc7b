/*
 * Runs deferred UI work on a view, choosing the work by mode.
 */
package app.ui.runnables

import android.view.View
import android.widget.TextView
import com.gartebex.client.millenium.R
import com.gartebex.ui.customView.tariffDescription.TariffDescriptionView
import com.gartebex.ui.main.orderCreation.OrderCreationMapFragment

class UiRunnable(
    val view: View,
    val owner: Any,
    val count: Int,
    val mode: Int,
) : Runnable {

    override fun run() {
        // Mode 0 treats view as a TariffDescriptionView and owner as the tariff list; any other
        // mode expects a TextView and an OrderCreationMapFragment.
        when (mode) {
            0 -> {
                val customView = view as TariffDescriptionView
                val tariffs = owner as List<*>
                customView.showTariff(count, tariffs)
            }
            else -> {
                val textView = view as TextView
                val fragment = owner as OrderCreationMapFragment
                // Only text wrapping past three lines is swapped; count picks the plural form and
                // fills it, so 2 gives the form for 2.
                if (textView.lineCount > 3) {
                    textView.text = fragment.resources.getQuantityString(
                        R.plurals.plurals_address,
                        count,
                        count,
                    )
                }
            }
        }
    }
}
