/*
 * Opens an OrderWaitingFragment with the car info and order id stored under "carInfo".
 */
package com.gartebex.ui.navigation

import android.os.Bundle
import androidx.fragment.app.Fragment
import model.CarInfoWithOrderId
import com.gartebex.ui.main.orderWaitingScreen.OrderWaitingFragment
import ru.terrakok.cicerone.android.support.SupportAppScreen

/**
 * Экран ожидания подачи авто
 */
class OrderWaitingScreen(private val carInfoWithOrderId: CarInfoWithOrderId? = null) : SupportAppScreen() {

    override fun getFragment(): Fragment =
            OrderWaitingFragment().apply {
                // The Bundle is attached even when carInfoWithOrderId is null, so the "carInfo"
                // key is present but holds null.
                arguments = Bundle().apply { putParcelable("carInfo", carInfoWithOrderId) }
            }

}
