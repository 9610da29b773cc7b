package app.data.repository

import io.reactivex.rxjava3.core.b_2

interface HistoryRepository {

    /** The history order last acted on; may be null. */
    fun getSelectedId(): Long?

    fun setSelectedId(orderId: Long?)

    fun deleteHistoryOrder(orderId: Long): b_2
}
