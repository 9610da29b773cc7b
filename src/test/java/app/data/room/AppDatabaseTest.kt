/*
 * Checks the Room database in two ways. First, the address, chat-notification and work-status DAOs
 * insert, read back and delete rows. Second, a file built by hand with the version-1 schema opens
 * at version 3, with its old address row intact and the chat-notification table usable.
 */
package app.data.room

import android.database.sqlite.SQLiteDatabase
import entities.AddressEntity
import entities.AddressEntityOld
import entities.TimeStartWorkStatusEntity
import model.AddressData
import models.GpsPosition
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.annotation.Config

/** My addresses, chat notifications and work status in Room; a version-1 file migrates to 3 with its rows. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppDatabaseTest {
    private val place = AddressData("Station", "Lenina 1", AddressData.City("Omsk"), GpsPosition(54.97, 73.38))

    @Test
    fun daosStoreObserveAndDelete() {
        val db = AppDatabase.create(getApplication(), null)
        val dao = db.addressDao()
        // All three rows share place and differ only in name, so the distinct titles below
        // collapse to one.
        listOf("Home", "Work", "Gym").forEach { dao.insert(AddressEntity(0, it, place, "15", "2", null, 7)) }
        val saved = dao.observeAll().blockingGet()
        assertEquals(listOf("Station"), saved.map { it.address.title }.distinct())
        assertEquals("15" to "2", saved[0].numberFlat to saved[0].numberFrontDoor)
        dao.deleteById(saved[0].id)
        // Deleting the first row leaves the others in their original order.
        assertEquals(saved.drop(1).map { it.id }, dao.observeAll().blockingGet().map { it.id })
        dao.deleteAll()
        assertEquals(0, dao.observeAll().blockingGet().size)
        db.chatNotificationDao().insert(AddressEntityOld(1, 42))
        assertEquals(listOf(42L), db.chatNotificationDao().observeOrderIds(42).blockingGet())
        // Counts 0 before the insert; after it, the stored time reads back.
        assertEquals(0, db.timeStartWorkStatusDao().countByOrderId(42).blockingGet())
        db.timeStartWorkStatusDao().insert(TimeStartWorkStatusEntity(42, 1000))
        assertEquals(1000L, db.timeStartWorkStatusDao().observeStatusByOrderId(42).blockingGet())
        db.close()
    }

    @Test
    fun versionOneFileMigratesToThree() {
        val file = getApplication().getDatabasePath("v1.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            // Only the version-1 tables are created and there is no chat-notification table, so
            // the insert after opening needs the migration to have created it.
            execSQL("CREATE TABLE myAddress (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT, address TEXT NOT NULL, numberFlat TEXT, numberFrontDoor TEXT, comment TEXT)")
            execSQL("CREATE TABLE timeStartWorkStatusInfo (orderId INTEGER NOT NULL, timeStartWorkStatus INTEGER NOT NULL, PRIMARY KEY(orderId))")
            // The address column holds the place serialized by Gson, which the migrated row must
            // still decode.
            execSQL("INSERT INTO myAddress (name, address, numberFlat) VALUES ('Home', ?, '15')", arrayOf(com.google.gson.Gson().toJson(place)))
            version = 1
            close()
        }
        // Opening and queries run on a separate thread; the database is closed before the triple
        // is returned, and get blocks until then.
        val (old, notes, version) = java.util.concurrent.Executors.newSingleThreadExecutor().submit<Triple<AddressEntity, List<Long>, Int>> {
            val db = AppDatabase.create(getApplication(), "v1.db")
            db.chatNotificationDao().insert(AddressEntityOld(5, 9))
            Triple(db.addressDao().observeAll().blockingGet().single(), db.chatNotificationDao().observeOrderIds(9).blockingGet(),
                db.openHelper.readableDatabase.version).also { db.close() }
        }.get()
        // pickupPointId has no version-1 column and reads as null.
        assertEquals(listOf("Home", "Lenina 1", "15", null), listOf(old.name, old.address.address, old.numberFlat, old.pickupPointId))
        assertEquals(listOf(9L) to 3, notes to version)
    }
}
