/*
 * Room DAO for the chatNotifications table. observeOrderIds returns one entry per row with that
 * orderId, so an empty list means none is stored.
 */
package app.data.room

import androidx.room.Dao
import androidx.room.Query
import entities.AddressEntityOld
import io.reactivex.rxjava3.core.Single

@Dao
interface ChatNotificationDao : GenericDao<AddressEntityOld> {
    @Query("DELETE FROM chatNotifications WHERE orderId = :orderId")
    fun deleteByOrderId(orderId: Long)

    @Query("SELECT orderId FROM chatNotifications WHERE orderId = :orderId")
    fun observeOrderIds(orderId: Long): Single<List<Long>>

    @Query("DELETE FROM chatNotifications")
    fun deleteAll()
}
