package app.ui.runnables

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.gartebex.client.millenium.R
import com.gartebex.ui.main.oneScreenOrderCreation.OneScreenOrderCreationFragment

class AddressLineRunnable(
    val addressView: TextView,
    val fragment: OneScreenOrderCreationFragment,
    val lineCount: Int,
) : Runnable {

    override fun run() {
        val textView = addressView
        val owner: Fragment = fragment
        val lines = lineCount
        // Only text wrapping past three lines is replaced. lineCount, not the view's own line
        // count, chooses the plural form and fills the format; for example, 4 yields the string
        // for 4.
        if (textView.lineCount > 3) {
            textView.text = owner.resources.getQuantityString(
                R.plurals.plurals_address,
                lines,
                lines,
            )
        }
    }
}
