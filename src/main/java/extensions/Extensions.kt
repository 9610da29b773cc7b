package extensions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.res.Resources
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import java.io.IOException
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Units

/** dp to px as a Float (for translations). */
@JvmName("dpToPxFloat")
fun dpToPx(res: Resources, dp: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.displayMetrics)

/** dp to whole px (for sizes and margins). */
fun Resources.dpToPx(dp: Float): Int = dpToPx(this, dp).toInt()

fun Resources.pxToDp(px: Int): Float = px / displayMetrics.density

// Visibility

/** Hides the view: GONE, or INVISIBLE (keeping its space) when [gone] is false. */
fun View.hide(gone: Boolean = true) {
    visibility = if (gone) View.GONE else View.INVISIBLE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.setVisible(visible: Boolean) = if (visible) show() else hide()
fun View.isVisible(): Boolean = visibility == View.VISIBLE
fun View.visible() = show()
fun View.invisible() = hide(false)
fun View.gone() = hide()
fun View.toVisible() = show()
fun View.toGone() = hide()
fun View.makeVisible() = show()
fun View.showView() = show()
fun View.revealView() = show()
fun View.displayView() = show()
fun View.hideView(gone: Boolean) = hide(gone)

/** INVISIBLE when [invisible], else VISIBLE. */
fun View.toInvisible(invisible: Boolean) {
    visibility = if (invisible) View.INVISIBLE else View.VISIBLE
}

/** Enabled views are opaque, disabled ones half transparent. */
fun View.setEnabledState(enabled: Boolean) {
    isEnabled = enabled
    alpha = if (enabled) 1f else 0.5f
}

// Clicks

fun View.onClick(action: (View) -> Unit) = setOnClickListener { action(it) }
fun View.setOnClick(action: () -> Unit) = setOnClickListener { action() }

/** A click listener that ignores taps within 500 ms of the last one it took. */
fun View.setSafeOnClickListener(action: () -> Unit) {
    var last = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - last >= 500) {
            last = now
            action()
        }
    }
}

fun View.setComplexClickListener(action: () -> Unit) = setSafeOnClickListener(action)

// Keyboard and text

fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(windowToken, 0)
}

fun View.hideSoftKeyboard() = hideKeyboard()

/** Focuses the view and opens the keyboard for it. */
fun View.focus() {
    requestFocus()
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun TextView.onTextChanged(action: (String?) -> Unit) = addTextChangedListener(object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = action(s?.toString())
    override fun afterTextChanged(s: Editable?) {}
})

// Messages

fun showSnackbar(anchor: View, text: String, duration: Int) = Snackbar.make(anchor, text, duration).show()
fun showMessage(anchor: View, text: String, duration: Int) = showSnackbar(anchor, text, duration)

fun Fragment.showToast(@StringRes text: Int) {
    Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show()
}

fun Fragment.showToast(text: String): Toast =
    Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).also { it.show() }

fun Throwable.isNetworkError(): Boolean = this is IOException || cause is IOException

// Numbers and dates

/** An amount without trailing zero kopecks: 150 → "150", 150.5 → "150.50". */
fun formatPrice(value: BigDecimal): String =
    if (value.signum() == 0 || value.stripTrailingZeros().scale() <= 0) value.setScale(0, RoundingMode.HALF_UP).toPlainString()
    else value.setScale(2, RoundingMode.HALF_UP).toPlainString()

fun BigDecimal.format(): String = formatPrice(this)
fun BigDecimal.toAmountString(): String = formatPrice(this)

/** Millis (as digits) or "yyyy-MM-dd'T'HH:mm…" to a Date; null when neither. */
private fun String.toDate(): Date? = toLongOrNull()?.let { Date(it) }
    ?: runCatching { SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.ROOT).parse(this) }.getOrNull()

/** The day of an order time, "dd.MM.yyyy" (so two times on one day compare equal). */
fun String.formatOwn(): String = toDate()?.let { SimpleDateFormat("dd.MM.yyyy", Locale.ROOT).format(it) } ?: this

/** The clock time of an order time, "HH:mm". */
fun String.getOrdersDate(): String = toDate()?.let { SimpleDateFormat("HH:mm", Locale.getDefault()).format(it) } ?: this

// Animators

fun Animator.onCancel(action: () -> Unit) = addListener(object : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator) = action()
})

fun Animator.onRepeat(action: () -> Unit) = addListener(object : AnimatorListenerAdapter() {
    override fun onAnimationRepeat(animation: Animator) = action()
})
