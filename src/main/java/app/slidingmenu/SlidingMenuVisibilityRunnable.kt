/*
 * Switches the sliding menu between two layouts by mode. Mode 0 shows the pay-preference, bonus
 * and call-dispatcher views and asks the fragment to hide its menu options. Any other mode hides
 * those views and shows the options instead.
 */
package app.slidingmenu

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.gartebex.client.millenium.R
import com.gartebex.ui.main.slidingMenu.SlidingMenuFragment

import extensions.hide
import extensions.show

class SlidingMenuVisibilityRunnable(val fragment: SlidingMenuFragment,
                                    val mode: Int)
	: Runnable {
	override fun run() {
		when (mode) {
			// The lookups use fragment.view with safe calls, so with no view they do nothing, yet
			// the fragment's hideMenuOptions or showMenuOptions call below still runs.
			0 -> {
				fragment.view?.findViewById<LinearLayout>(R.id.slidingMenuClientPayPreferDefaultLinerLayout)?.show()
				fragment.view?.findViewById<LinearLayout>(R.id.slidingMenuClientBonusLinerLayout)?.show()
				fragment.view?.findViewById<ImageView>(R.id.slidingMenuCallDispatcherImageView)?.show()
				fragment.view?.findViewById<TextView>(R.id.slidingMenuCallDispatcherTextView)?.show()
				fragment.view?.findViewById<ImageView>(R.id.slidingMenuClientBonusImageView)?.show()
				fragment.view?.findViewById<ImageView>(R.id.slidingMenuClientPayPreferImageView)?.show()

				// The menu options always end in the opposite state to the views above.
				fragment.hideMenuOptions()
			}

			else -> {
				fragment.view?.findViewById<LinearLayout>(R.id.slidingMenuClientPayPreferDefaultLinerLayout)?.hide(true)
				fragment.view?.findViewById<LinearLayout>(R.id.slidingMenuClientBonusLinerLayout)?.hide(true)
				fragment.view?.findViewById<ImageView>(R.id.slidingMenuCallDispatcherImageView)?.hide(true)
				fragment.view?.findViewById<TextView>(R.id.slidingMenuCallDispatcherTextView)?.hide(true)
				fragment.view?.findViewById<ImageView>(R.id.slidingMenuClientBonusImageView)?.hide(true)
				fragment.view?.findViewById<ImageView>(R.id.slidingMenuClientPayPreferImageView)?.hide(true)

				fragment.showMenuOptions()
			}
		}
	}
}
