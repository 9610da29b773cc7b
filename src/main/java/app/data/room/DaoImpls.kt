/*
 * Implements two Room DAOs by hand on top of three private helpers. Writes go through
 * insertInTransaction or update, and each of them wraps one statement in its own transaction.
 * Reads go through querySingle, which builds an RxJava Single that runs the query when subscribed
 * and hands the cursor to a reader given per query. Shared statements are acquired and released
 * around each write, so the compiled statement can be reused. Query objects and cursors are closed
 * in finally blocks even when reading throws.
 */
package app.data.room

import android.database.Cursor
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.rxjava3.RxRoom
import androidx.sqlite.db.SupportSQLiteStatement
import entities.AddressEntityOld
import entities.TimeStartWorkStatusEntity
import io.reactivex.rxjava3.core.Single

/** Runs [statement] (bound by [bind]) in a transaction, in the form of AddressDaoImpl. */
private fun RoomDatabase.update(statement: SharedSQLiteStatement, bind: (SupportSQLiteStatement) -> Unit = {}) {
    // Room's check that this blocking write is not running inside a suspending transaction.
    assertNotSuspendingTransaction()
    // The statement is bound before the transaction opens, and the finally block returns it to the
    // shared slot whether or not the update throws.
    val acquire = statement.acquire()
    bind(acquire)
    beginTransaction()
    try {
        acquire.executeUpdateDelete()
        // Without this mark, endTransaction rolls the transaction back, so a throwing
        // executeUpdateDelete leaves no partial change.
        setTransactionSuccessful()
    } finally {
        endTransaction()
        statement.release(acquire)
    }
}

/**
 * Inserts one entity in its own transaction; an exception from insert skips
 * setTransactionSuccessful, so endTransaction rolls it back.
 */
private fun <T> RoomDatabase.insertInTransaction(adapter: EntityInsertionAdapter<T>, entity: T) {
    assertNotSuspendingTransaction()
    beginTransaction()
    try {
        adapter.insert(entity)
        setTransactionSuccessful()
    } finally {
        endTransaction()
    }
}

/** A Single of [sql] with one bound Long, reading each row with [read]. */
private fun <T : Any> RoomDatabase.querySingle(sql: String, arg: Long, read: (Cursor) -> T?): Single<T> {
    val db = this
    // The block runs again on every subscription, so each subscriber gets a fresh query and
    // cursor.
    return RxRoom.createSingle {
        // Takes a pooled query with one bind slot; release in the finally block hands it back even
        // if read throws.
        val query = RoomSQLiteQuery.acquire(sql, 1)
        query.bindLong(1, arg)
        val cursor = DBUtil.query(db, query, false, null)
        try {
            read(cursor)
        } finally {
            cursor.close()
            query.release()
        }
    }
}

/**
 * A shared statement whose SQL is fixed at construction, so each delete below needs only its text.
 */
private class Statement(database: RoomDatabase, private val sql: String) : SharedSQLiteStatement(database) {
    override fun createQuery() = sql
}

class ChatNotificationDaoImpl(private val database: RoomDatabase) : ChatNotificationDao {
    private val insertionAdapter = object : EntityInsertionAdapter<AddressEntityOld>(database) {
        // OR REPLACE makes an insert that clashes with an existing key replace that row instead of
        // failing.
        override fun createQuery() = "INSERT OR REPLACE INTO `chatNotifications` (`id`,`orderId`) VALUES (?,?)"
        override fun bind(statement: SupportSQLiteStatement, entity: AddressEntityOld) {
            statement.bindLong(1, entity.id)
            statement.bindLong(2, entity.orderId)
        }
    }
    private val deleteByOrderId = Statement(database, "DELETE FROM chatNotifications WHERE orderId = ?")
    private val deleteAll = Statement(database, "DELETE FROM chatNotifications")

    override fun insert(item: AddressEntityOld) = database.insertInTransaction(insertionAdapter, item)
    /**
     * The order id fills the one placeholder; binding happens inside update before the transaction
     * starts.
     */
    override fun deleteByOrderId(orderId: Long) = database.update(deleteByOrderId) { it.bindLong(1, orderId) }
    override fun deleteAll() = database.update(deleteAll)

    /**
     * Returns one entry per matching row, so the list repeats the requested id: two rows for order
     * 7 give [7, 7], and no rows give an empty list.
     */
    override fun observeOrderIds(orderId: Long): Single<List<Long>> =
        database.querySingle("SELECT orderId FROM chatNotifications WHERE orderId = ?", orderId) { cursor ->
            ArrayList<Long>(cursor.count).also { while (cursor.moveToNext()) it.add(cursor.getLong(0)) }
        }
}

class TimeStartWorkStatusDaoImpl(private val database: RoomDatabase) : TimeStartWorkStatusDao {
    private val insertionAdapter = object : EntityInsertionAdapter<TimeStartWorkStatusEntity>(database) {
        override fun createQuery() =
            "INSERT OR REPLACE INTO `timeStartWorkStatusInfo` (`orderId`,`timeStartWorkStatus`) VALUES (?,?)"
        override fun bind(statement: SupportSQLiteStatement, entity: TimeStartWorkStatusEntity) {
            statement.bindLong(1, entity.orderId)
            statement.bindLong(2, entity.timeStartWorkStatus)
        }
    }
    private val deleteAll = Statement(database, "DELETE FROM timeStartWorkStatusInfo")

    override fun insert(item: TimeStartWorkStatusEntity) = database.insertInTransaction(insertionAdapter, item)
    override fun deleteAll() = database.update(deleteAll)

    /**
     * COUNT(*) yields exactly one row, so the 0 fallback applies only if the cursor cannot move to
     * it.
     */
    override fun countByOrderId(idCurrent: Long): Single<Int> =
        database.querySingle("SELECT COUNT(*) FROM timeStartWorkStatusInfo WHERE orderId = ?", idCurrent) {
            if (it.moveToFirst()) it.getInt(0) else 0
        }

    /** Fails with EmptyResultSetException when the order has no row. */
    override fun observeStatusByOrderId(idCurrent: Long): Single<Long> =
        database.querySingle("SELECT timeStartWorkStatus FROM timeStartWorkStatusInfo WHERE orderId = ?", idCurrent) {
            // A row whose status column is NULL is treated the same as no row.
            if (it.moveToFirst() && !it.isNull(0)) it.getLong(0) else null
        }
}
