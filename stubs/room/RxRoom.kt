// Stands in for room-rxjava3's RxRoom (not served): createSingle bridges to Single.fromCallable.
package androidx.room.rxjava3

import androidx.room.EmptyResultSetException
import io.reactivex.rxjava3.core.Single
import java.util.concurrent.Callable

object RxRoom {
    /** A Single running [callable] on subscription; a null result fails with EmptyResultSetException. */
    @JvmStatic fun <T : Any> createSingle(callable: Callable<out T?>): Single<T> = Single.fromCallable {
        callable.call() ?: throw EmptyResultSetException("Query returned empty result set")
    }
}
