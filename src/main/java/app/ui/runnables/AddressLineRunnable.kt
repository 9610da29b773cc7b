package app.ui.runnables

import android.widget.TextView
import com.gartebex.client.millenium.R
import com.gartebex.ui.main.oneScreenOrderCreation.OneScreenOrderCreationFragment

class AddressLineRunnable(
    val addressView: TextView,
    val fragment: OneScreenOrderCreationFragment,
    val addressCount: Int,
) : Runnable {

    override fun run() {
        val textView = addressView
        val count = addressCount
        // Only text wrapping past three lines is replaced. addressCount, not the view's line
        // count, chooses the plural form and fills the format; for example, 4 yields the string
        // for 4.
        if (textView.lineCount > 3) {
            textView.text = fragment.resources.getQuantityString(
                R.plurals.plurals_address,
                count,
                count,
            )
        }
    }
}
