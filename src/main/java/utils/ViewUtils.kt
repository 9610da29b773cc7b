package utils

import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import extensions.formatPrice
import extensions.setVisible
import extensions.show
import java.math.BigDecimal

/** View helpers called as ViewUtils.x(view). */
object ViewUtils {
    fun errorMessage(error: Throwable): String? = error.message

    fun formatPrice(value: Float): String = formatPrice(BigDecimal(value.toString()))

    fun setClickListener(view: View, action: () -> Unit) = view.setOnClickListener { action() }

    /** Makes an image act as a button (clickable, focusable, dimmed while pressed). */
    fun setupClickable(view: ImageView) {
        view.isClickable = true
        view.isFocusable = true
        view.setOnTouchListener { v, event ->
            v.alpha = if (event.actionMasked == android.view.MotionEvent.ACTION_DOWN) 0.6f else 1f
            false
        }
    }

    /** Runs [action] now if the view is laid out, else after its next layout. */
    fun runWhenLaidOut(view: View, action: () -> Unit) {
        if (ViewCompat.isLaidOut(view)) return action()
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                action()
            }
        })
    }

    fun scrollToTop(view: NestedScrollView) {
        view.post { view.scrollTo(0, 0) }
    }

    fun setVisible(view: View, visible: Boolean) = view.setVisible(visible)

    fun show(view: View) = view.show()
}
