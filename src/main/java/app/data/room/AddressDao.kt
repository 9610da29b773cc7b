/*
 * Room DAO for the myAddress table: inserts with REPLACE, deletes by id or all rows, and reads
 * every row as a Single.
 */
package app.data.room

import androidx.room.Dao
import androidx.room.Query
import entities.AddressEntity
import io.reactivex.rxjava3.core.Single

@Dao
interface AddressDao : GenericDao<AddressEntity> {
    @Query("DELETE FROM myAddress WHERE id IN (:id)")
    fun deleteById(id: Long)

    @Query("SELECT * FROM myAddress")
    fun observeAll(): Single<List<AddressEntity>>

    @Query("DELETE FROM myAddress")
    fun deleteAll()
}
