package base

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.gartebex.client.millenium.R
import injection.AppGraph
import payment.PaymentMethods
import com.gartebex.ui.main.paymentMethods.selection.title

/** The plainest working screen: a toolbar saying what it is, the arguments it was given, back through the Router. */
abstract class PlainScreenFragment(@StringRes private val titleRes: Int) : BaseFragment() {
    override val layoutId = R.layout.fragment_plain_screen

    override fun toolbarTitle(): String = getString(titleRes)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar(view.findViewById(R.id.plainScreenToolbar), toolbarTitle()) { AppGraph.router.exit() }
        render()
    }

    /** Shows the arguments (again). */
    fun render() {
        val args = arguments
        view?.findViewById<TextView>(R.id.plainScreenText)?.text =
            if (args == null || args.isEmpty) getString(R.string.plain_screen_no_arguments)
            else args.keySet().sorted().joinToString("\n") { @Suppress("DEPRECATION") "$it: ${shown(args.get(it))}" }
    }

    /** A payment method by its title and balance; other values as they print. */
    private fun shown(value: Any?): Any? = (value as? PaymentMethods.PaymentMethod)?.title(requireContext()) ?: value
}

/** The refresh gesture of a plain list screen: it shows the screen's arguments again. */
class PlainRefresher(private val screen: PlainScreenFragment) {
    fun refresh() = screen.render()
}
