package app.data.repository

import io.reactivex.rxjava3.core.b_2
import io.reactivex.rxjava3.core.x_2
import model.AddressItem2

interface HistoryRepository {

    fun getHistory(): x_2<List<AddressItem2>>

    /**
     * May return null, and setSelectedId accepts null.
     */
    fun getSelectedId(): Long?

    fun setSelectedId(orderId: Long?)

    fun deleteHistoryOrder(orderId: Long): b_2

    /**
     * The order id may be null here, unlike in deleteHistoryOrder.
     */
    fun loadOrder(orderId: Long?): x_2<*>
}
