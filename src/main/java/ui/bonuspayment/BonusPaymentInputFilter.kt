package ui.bonuspayment

import android.text.InputFilter
import android.text.Spanned

/** Lets the bonus field hold only an amount: up to 7 digits and 2 decimals (the presenter checks the range). */
class BonusPaymentInputFilter(@Suppress("UNUSED_PARAMETER") fragment: BonusPaymentFragment) : InputFilter {
    private val amount = Regex("\\d{0,7}([.,]\\d{0,2})?")

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString())
        return if (amount.matches(result)) null else ""
    }
}
