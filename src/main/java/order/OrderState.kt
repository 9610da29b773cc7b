package order

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.gartebex.client.millenium.R

/** The states of an order, with what the order screen shows for each; stateId is the taxi service's code. */
enum class OrderState(
    val stateId: Int?,
    @DrawableRes val imageResource: Int,
    @StringRes val stateText: Int?,
    @StringRes val stateAdditionalText: Int?,
    val isShowAnimation: Boolean,
    val isShowButtonDeleteOrder: Boolean,
    val isShowButtonZoomMaps: Boolean
) {
    CREATE(1, R.drawable.ic_pin, R.string.core_order_state_create, null, true, true, false),
    SET(2, R.drawable.car_icon, R.string.core_order_state_set, null, false, true, true),
    WORK(3, R.drawable.car_icon, R.string.core_order_state_work, null, false, false, true),
    RESERVED(4, R.drawable.ic_pin, R.string.core_order_state_reserved, null, false, true, false),
    COMPLETED(5, R.drawable.ic_pin, R.string.core_order_state_completed, null, false, false, false),
    CANCELED(6, R.drawable.ic_close, R.string.core_order_state_canceled, null, false, false, false),
    WAITING(7, R.drawable.car_icon, R.string.core_order_state_waiting, null, false, true, true),
    PRE_ORDER(8, R.drawable.ic_pin, R.string.core_order_state_pre_order, R.string.core_order_state_pre_order_time, false, true, false);

    companion object {
        /** The state with this id; unknown ids count as CREATE. */
        fun of(stateId: Int?): OrderState = values().firstOrNull { it.stateId == stateId } ?: CREATE
    }
}

object OrderStateConstants {
    /** States in which the payment method may still be changed. */
    val PAYMENT_STATES: Set<Int> = setOf(1, 2, 4, 7, 8)
}
