/*
 * Builds an OrderProlongationFragment for Cicerone navigation, passing the order info as a
 * Parcelable under "orderProlongationData".
 */
package com.gartebex.ui.navigation

import android.os.Bundle
import androidx.fragment.app.Fragment
import model.OrderInfo
import com.gartebex.ui.main.orderProlongation.OrderProlongationFragment
import ru.terrakok.cicerone.android.support.SupportAppScreen

/**
 * Экран отображения возможности продления времени поиска заказа
 */
class OrderProlongationScreen(private val orderInfo: OrderInfo? = null) : SupportAppScreen() {

    override fun getFragment(): Fragment =
        OrderProlongationFragment().apply {
            // A null orderInfo leaves the fragment's arguments unset instead of storing a null
            // value under the key.
            if (orderInfo != null) {
                arguments = Bundle().apply { putParcelable(
                    "orderProlongationData", orderInfo) }
            }
        }

}
