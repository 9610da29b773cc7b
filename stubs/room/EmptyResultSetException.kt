// Stands in for Room's EmptyResultSetException (in the unserved room-rxjava3): a Single query found no row.
package androidx.room

class EmptyResultSetException(message: String) : RuntimeException(message)
