/*
 * Room schema migrations. Version 2 adds a nullable pickupPointId column to myAddress, so existing
 * rows get NULL. Version 3 creates the chatNotifications table keyed by id.
 */
package app.data.room

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object DatabaseMigrations {
    val migration1To2: Migration = object : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE myAddress ADD COLUMN pickupPointId INTEGER")
        }
    }

    val migration2To3: Migration = object : Migration(2, 3) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("CREATE TABLE chatNotifications (id INTEGER NOT NULL, orderId INTEGER NOT NULL, PRIMARY KEY(id))")
        }
    }
}
