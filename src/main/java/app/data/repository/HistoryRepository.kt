package app.data.repository

import io.reactivex.rxjava3.core.Completable

interface HistoryRepository {

    /** The history order last acted on; may be null. */
    fun getSelectedId(): Long?

    fun setSelectedId(orderId: Long?)

    fun deleteHistoryOrder(orderId: Long): Completable
}
