/*
 * Implements AddressDao against Room's runtime classes for the myAddress table. Writes go through
 * one prepared insertion adapter or two shared delete statements, and each write runs inside its
 * own transaction. The address field is stored as Gson JSON on insert and parsed back with
 * AddressTypeToken when observeAll reads rows. observeAll builds its query right away but reads
 * the database only when the returned Single is subscribed.
 */
package app.data.room

import android.database.Cursor
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.rxjava3.RxRoom
import androidx.sqlite.db.SupportSQLiteStatement
import com.google.gson.Gson
import entities.AddressEntity
import io.reactivex.rxjava3.core.Single
import java.util.concurrent.Callable
import model.AddressData

class AddressDaoImpl(database: RoomDatabase) : AddressDao {
    private val database: RoomDatabase = database
    /**
     * Prepared once and reused for every insert; its column list and bind order must match the
     * seven columns observeAll reads back.
     */
    private val insertionAdapter: EntityInsertionAdapter<AddressEntity>
    private val converter: AddressDataConverter = AddressDataConverter()
    /**
     * Compiled once and handed out by acquire; every use must release the statement, which the
     * finally blocks below do.
     */
    private val deleteByIdStatement: SharedSQLiteStatement
    private val deleteAllStatement: SharedSQLiteStatement

    init {
        this.insertionAdapter = object : EntityInsertionAdapter<AddressEntity>(database) {
            override fun createQuery(): String {
                // nullif stores an id of 0 as NULL instead of 0, while a nonzero id that conflicts
                // with an existing row replaces that row under OR REPLACE.
                return "INSERT OR REPLACE INTO `myAddress` (`id`,`name`,`address`,`numberFlat`,`numberFrontDoor`,`comment`,`pickupPointId`) VALUES (nullif(?, 0),?,?,?,?,?,?)"
            }

            // Binds placeholders 1 to 7 in column order; each nullable field binds SQL NULL rather
            // than a string or number.
            override fun bind(statement: SupportSQLiteStatement, entity: AddressEntity) {
                statement.bindLong(1, entity.id)
                if (entity.name == null) {
                    statement.bindNull(2)
                } else {
                    statement.bindString(2, entity.name)
                }

                // The address is bound as Gson JSON text; observeAll parses it back through
                // AddressTypeToken, so both sides rely on the same AddressData shape.
                statement.bindString(3, Gson().toJson(entity.address))
                if (entity.numberFlat == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindString(4, entity.numberFlat)
                }
                if (entity.numberFrontDoor == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindString(5, entity.numberFrontDoor)
                }
                if (entity.comment == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindString(6, entity.comment)
                }
                if (entity.pickupPointId == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindLong(7, entity.pickupPointId!!)
                }
            }
        }
        this.deleteByIdStatement = DeleteAddressByIdStatement(database)
        this.deleteAllStatement = DeleteAllAddressesStatement(database)
    }

    override fun deleteById(id: Long) {
        // Throws if called while a suspending Room transaction is in progress, before any
        // statement is acquired.
        this.database.assertNotSuspendingTransaction()
        val statement = this.deleteByIdStatement.acquire()
        // IN holds one bound value, so this deletes the rows whose id equals it; an unknown id
        // deletes nothing.
        statement.bindLong(1, id)
        this.database.beginTransaction()
        try {
            statement.executeUpdateDelete()
            this.database.setTransactionSuccessful()
        } finally {
            // Ends the transaction and then releases the statement, even when the delete throws;
            // without setTransactionSuccessful the delete is rolled back.
            this.database.endTransaction()
            this.deleteByIdStatement.release(statement)
        }
    }

    override fun insert(entity: AddressEntity) {
        this.database.assertNotSuspendingTransaction()
        this.database.beginTransaction()
        try {
            this.insertionAdapter.insert(entity)
            this.database.setTransactionSuccessful()
        } finally {
            this.database.endTransaction()
        }
    }

    override fun observeAll(): Single<List<AddressEntity>> {
        // Taken from Room's query pool when observeAll is called, not on subscription; it has no
        // arguments to bind.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM myAddress", 0)
        return RxRoom.createSingle(object : Callable<List<AddressEntity>> {
            // Returns the pooled query once the callable is garbage-collected, so the query stays
            // usable for every later subscription.
            protected fun finalize() {
                query.release()
            }

            override fun call(): List<AddressEntity> {
                val cursor: Cursor = DBUtil.query(this@AddressDaoImpl.database, query, false, null)
                try {
                    // Column positions are looked up by name once per run; a missing column throws
                    // and the Single fails.
                    val idIndex: Int = CursorUtil.getColumnIndexOrThrow(cursor, "id")
                    val nameIndex: Int = CursorUtil.getColumnIndexOrThrow(cursor, "name")
                    val addressIndex: Int = CursorUtil.getColumnIndexOrThrow(cursor, "address")
                    val numberFlatIndex: Int = CursorUtil.getColumnIndexOrThrow(cursor, "numberFlat")
                    val numberFrontDoorIndex: Int =
                        CursorUtil.getColumnIndexOrThrow(cursor, "numberFrontDoor")
                    val commentIndex: Int =
                        CursorUtil.getColumnIndexOrThrow(cursor, "comment")
                    val pickupPointIdIndex: Int =
                        CursorUtil.getColumnIndexOrThrow(cursor, "pickupPointId")
                    // Sized from the cursor's row count; an empty table yields an empty list, not
                    // an error.
                    val addresses = ArrayList<AddressEntity>(cursor.getCount())
                    while (cursor.moveToNext()) {
                        val id: Long = cursor.getLong(idIndex)
                        val name: String? = if (cursor.isNull(nameIndex)) null else cursor.getString(nameIndex)
                        val addressJson: String? =
                            if (cursor.isNull(addressIndex)) null else cursor.getString(addressIndex)

                        // The address column holds AddressData as JSON.
                        // JSON that doesn't match AddressData throws out of call(), so the Single
                        // errors rather than emitting a partial list.
                        val address: AddressData = Gson().fromJson<AddressData>(addressJson, AddressTypeToken().type)

                        val numberFlat = if (cursor.isNull(numberFlatIndex)) null else cursor.getString(
                            numberFlatIndex
                        )
                        val numberFrontDoor =
                            if (cursor.isNull(numberFrontDoorIndex)) null else cursor.getString(numberFrontDoorIndex)
                        val comment =
                            if (cursor.isNull(commentIndex)) null else cursor.getString(commentIndex)
                        // A NULL pickupPointId, such as in rows that existed before migration1To2
                        // added the column, stays null.
                        val pickupPointId = if (cursor.isNull(pickupPointIdIndex)) null else cursor.getLong(
                            pickupPointIdIndex
                        )
                        addresses.add(
                            AddressEntity(
                                id,
                                name,
                                address,
                                numberFlat,
                                numberFrontDoor,
                                comment,
                                pickupPointId
                            )
                        )
                    }
                    return addresses
                } finally {
                    // Runs on success and on error, so a parse failure doesn't leave the cursor
                    // open.
                    cursor.close()
                }
            }
        })
    }

    override fun deleteAll() {
        this.database.assertNotSuspendingTransaction()
        val statement = this.deleteAllStatement.acquire()
        this.database.beginTransaction()
        try {
            statement.executeUpdateDelete()
            this.database.setTransactionSuccessful()
        } finally {
            this.database.endTransaction()
            this.deleteAllStatement.release(statement)
        }
    }

    private class DeleteAddressByIdStatement(database: RoomDatabase) : SharedSQLiteStatement(database) {
        override fun createQuery(): String {
            return "DELETE FROM myAddress WHERE id IN (?)"
        }
    }

    private class DeleteAllAddressesStatement(database: RoomDatabase) : SharedSQLiteStatement(database) {
        override fun createQuery(): String {
            return "DELETE FROM myAddress"
        }
    }
}
