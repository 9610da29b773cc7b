/*
 * Declares the Room database of three tables, with AppDatabase_Impl supplying the implementation
 * that Room loads by that class name. create builds it either on disk with the migrations from
 * version 1 to 2 and 2 to 3, or in memory for tests. The implementation provides the open helper,
 * the invalidation tracker and table clearing. The one tables array feeds dropping, clearing and
 * invalidation tracking, so a new table belongs there as well as in createAllTables.
 */
package app.data.room

import android.content.Context
import androidx.room.Database
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.room.TypeConverters
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import entities.AddressEntity
import entities.AddressEntityOld
import entities.TimeStartWorkStatusEntity

/** The app's Room database, version 3. Room's generated parts are written by hand in [AppDatabase_Impl]. */
@Database(entities = [AddressEntity::class, AddressEntityOld::class, TimeStartWorkStatusEntity::class], version = 3)
@TypeConverters(AddressDataConverter::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun addressDao(): AddressDao
    abstract fun chatNotificationDao(): ChatNotificationDao
    abstract fun timeStartWorkStatusDao(): TimeStartWorkStatusDao

    companion object {
        const val NAME = "gartebex.db"

        /** Opens the database file [name], migrating older versions; null: in memory (tests, main thread allowed). */
        fun create(context: Context, name: String? = NAME): AppDatabase =
            (if (name == null) Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries()
            else Room.databaseBuilder(context, AppDatabase::class.java, name))
                .addMigrations(DatabaseMigrations.migration1To2, DatabaseMigrations.migration2To3)
                .build()
    }
}

/** What room-compiler would generate for [AppDatabase]; Room finds it by this name. */
@Suppress("ClassName")
class AppDatabase_Impl : AppDatabase() {
    /**
     * Each DAO is created on first request and then reused for the life of this database object.
     */
    private val addressDao by lazy { AddressDaoImpl(this) }
    private val chatNotificationDao by lazy { ChatNotificationDaoImpl(this) }
    private val timeStartWorkStatusDao by lazy { TimeStartWorkStatusDaoImpl(this) }

    override fun addressDao(): AddressDao = addressDao
    override fun chatNotificationDao(): ChatNotificationDao = chatNotificationDao
    override fun timeStartWorkStatusDao(): TimeStartWorkStatusDao = timeStartWorkStatusDao

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        val callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(3) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                // This layout must match what the migrations produce and what the DAOs query,
                // since onValidateSchema accepts any schema.
                db.execSQL("CREATE TABLE IF NOT EXISTS `myAddress` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `address` TEXT NOT NULL, `numberFlat` TEXT, `numberFrontDoor` TEXT, `comment` TEXT, `pickupPointId` INTEGER)")
                db.execSQL("CREATE TABLE IF NOT EXISTS `chatNotifications` (`id` INTEGER NOT NULL, `orderId` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS `timeStartWorkStatusInfo` (`orderId` INTEGER NOT NULL, `timeStartWorkStatus` INTEGER NOT NULL, PRIMARY KEY(`orderId`))")
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                tables.forEach { db.execSQL("DROP TABLE IF EXISTS `$it`") }
            }

            override fun onCreate(db: SupportSQLiteDatabase) {}

            /** The schema is trusted (no generated table info to compare with); the migrations define it. */
            override fun onValidateSchema(db: SupportSQLiteDatabase) = RoomOpenHelper.ValidationResult(true, null)

            // Sets mDatabase and starts invalidation tracking on the opened database; without
            // this, observers of the tracker would not hear of writes to the tables.
            override fun onOpen(db: SupportSQLiteDatabase) {
                mDatabase = db
                internalInitInvalidationTracker(db)
            }
        }, IDENTITY_HASH, IDENTITY_HASH)
        return config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(callback).build()
        )
    }

    /**
     * Passes the same table names, so observers can watch any of the three tables.
     */
    override fun createInvalidationTracker() = InvalidationTracker(this, *tables)

    /**
     * Deletes every row of each table inside one transaction, so a failure rolls back all of them;
     * the tables themselves remain.
     */
    override fun clearAllTables() {
        val db = openHelper.writableDatabase
        try {
            beginTransaction()
            tables.forEach { db.execSQL("DELETE FROM `$it`") }
            setTransactionSuccessful()
        } finally {
            endTransaction()
        }
    }

    private companion object {
        /**
         * Room keeps this hash in the database and checks it on each open, so changing it without
         * a version change makes existing files fail to open.
         */
        const val IDENTITY_HASH = "gartebex-db-3"
        // Static: RoomDatabase's constructor calls createInvalidationTracker before this class's fields exist.
        val tables = arrayOf("myAddress", "chatNotifications", "timeStartWorkStatusInfo")
    }
}
