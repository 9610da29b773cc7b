/*
 * Cart contract: an observable item count and adding items as a batch.
 */
package app.data.repository

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single

interface CartRepository {

    fun observeCount(): Flowable<Int>

    fun addItems(items: ArrayList<*>): Single<*>
}
