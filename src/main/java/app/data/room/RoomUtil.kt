package app.data.room

import android.database.Cursor
import android.os.CancellationSignal
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteQuery

/**
 * Room's DBUtil as the DAO code calls it. Room's own is a Kotlin file facade whose top-level
 * functions Kotlin can't see here (the AARs' META-INF module files are not unpacked).
 */
object DBUtil {
    /** [maybeCopy] is ignored: the DAOs pass false (no copied cursor). */
    fun query(db: RoomDatabase, query: SupportSQLiteQuery, maybeCopy: Boolean, signal: CancellationSignal?): Cursor =
        db.query(query, signal)
}

/** Room's CursorUtil as the DAO code calls it. */
object CursorUtil {
    fun getColumnIndexOrThrow(cursor: Cursor, name: String): Int = cursor.getColumnIndexOrThrow(name)
}
