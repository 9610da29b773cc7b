/*
 * Sets the bonus row of the sliding menu from a LoyaltyProgram's type and balance. Three cases are
 * chosen: no type, a NONE or UNDEFINE type, or any other type. The first two show an invitation
 * caption and icon with the balance hidden, and they differ only in the caption string. The last
 * shows a bonus caption, a money icon and, when a balance is present, the formatted balance.
 */
package app.slidingmenu

import android.widget.ImageView
import android.widget.TextView

import com.gartebex.client.millenium.R
import com.gartebex.ui.main.slidingMenu.SlidingMenuFragment

import enums.LoyaltyProgramType

import extensions.hide
import extensions.show
import extensions.toAmountString

import model.LoyaltyProgram

import java.math.BigDecimal

class LoyaltyBonusRunnable(val program: LoyaltyProgram,
                           val fragment: SlidingMenuFragment
) : Runnable {
	override fun run() {

		val programType = program.type


		// type is compared with the lpType values of LoyaltyProgramType, not with the enum
		// constants themselves.
		if (programType != null) {
			if (programType == LoyaltyProgramType.NONE.lpType ||
				programType == LoyaltyProgramType.UNDEFINE.lpType) {
				// Пригласи друга

				fragment.requireView().findViewById<TextView>(R.id.slidingMenuClientBonusTextView).setText(R.string.bonuses_view_invite_friends)
				fragment.requireView().findViewById<ImageView>(R.id.slidingMenuClientBonusImageView).setImageResource(R.drawable.ic_invite_friends)

				val balanceView = fragment.requireView().findViewById<TextView>(R.id.slidingMenuClientBonusBalanceTextView)
				balanceView.hide(true)
			} else {
				fragment.requireView().findViewById<TextView>(R.id.slidingMenuClientBonusTextView).setText(R.string.bonus_for_client)
				fragment.requireView().findViewById<ImageView>(R.id.slidingMenuClientBonusImageView).setImageResource(R.drawable.ic_ref_money2)

				val balance : BigDecimal? = program.balance

				// With a null balance the balance view is left as it was, so a visibility set by
				// an earlier run stays.
				if (balance != null) {
					val balanceCaption = balance.toAmountString()
					val balanceView = fragment.requireView().findViewById<TextView>(R.id.slidingMenuClientBonusBalanceTextView)
					balanceView.show()
					fragment.requireView().findViewById<TextView>(R.id.slidingMenuClientBonusBalanceTextView).text = balanceCaption
				}
			}
		} else {
			// Пригласи друга

			fragment.requireView().findViewById<TextView>(R.id.slidingMenuClientBonusTextView).setText(R.string.share_and_earn)
			fragment.requireView().findViewById<ImageView>(R.id.slidingMenuClientBonusImageView).setImageResource(R.drawable.ic_invite_friends)

			val balanceView = fragment.requireView().findViewById<TextView>(R.id.slidingMenuClientBonusBalanceTextView)
			balanceView.hide(true)
		}
	}
}
