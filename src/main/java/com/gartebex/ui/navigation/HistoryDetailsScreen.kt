/*
 * Opens a HistoryDetailsFragment for one order. The required ShortOrderInfo is put into its
 * arguments under "shortOrderInfo" on every call, so this screen never creates the fragment
 * without it.
 */
package com.gartebex.ui.navigation

import android.os.Bundle
import androidx.fragment.app.Fragment
import model.ShortOrderInfo
import com.gartebex.ui.main.history.historyDetails.HistoryDetailsFragment
import ru.terrakok.cicerone.android.support.SupportAppScreen

/**
 * Экран деталей (расшифровки) истории заказа(ов).
 */
class HistoryDetailsScreen(private val shortOrderInfo: ShortOrderInfo) : SupportAppScreen() {

    override fun getFragment(): Fragment =
        HistoryDetailsFragment().apply {
            arguments = Bundle().apply { putParcelable("shortOrderInfo", shortOrderInfo) }
        }

}
