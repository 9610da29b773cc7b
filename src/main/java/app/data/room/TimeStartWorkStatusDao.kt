/*
 * Room DAO for timeStartWorkStatusInfo rows keyed by orderId. countByOrderId emits 0 when nothing
 * matches. observeStatusByOrderId has no row to emit in that case, so Room's Single fails instead.
 */
package app.data.room

import androidx.room.Dao
import androidx.room.Query
import entities.TimeStartWorkStatusEntity
import io.reactivex.rxjava3.core.Single

@Dao
interface TimeStartWorkStatusDao : GenericDao<TimeStartWorkStatusEntity> {
    @Query("SELECT COUNT(*) FROM timeStartWorkStatusInfo WHERE orderId = :idCurrent")
    fun countByOrderId(idCurrent: Long): Single<Int>

    @Query("DELETE FROM timeStartWorkStatusInfo")
    fun deleteAll()

    @Query("SELECT timeStartWorkStatus FROM timeStartWorkStatusInfo WHERE orderId = :idCurrent")
    fun observeStatusByOrderId(idCurrent: Long): Single<Long>
}
