package pin

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** The departure map's pin (layout id stateablePin): lifted while the map moves, dimmed while the address loads. */
class StateablePin @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    var pinState: PinState = PinState.Idle
        private set

    fun setState(state: PinState) {
        pinState = state
        alpha = if (state == PinState.Loading) 0.6f else 1f
        animate().translationZ(if (state == PinState.Moving) 8 * resources.displayMetrics.density else 0f).setDuration(150)
    }
}
