/*
 * Base DAO whose insert overwrites any row with a conflicting key.
 */
package app.data.room

import androidx.room.Insert
import androidx.room.OnConflictStrategy

interface GenericDao<T> {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(item: T)
}
