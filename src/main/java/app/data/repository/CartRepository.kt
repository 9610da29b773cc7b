package app.data.repository

import io.reactivex.rxjava3.core.f_2
import io.reactivex.rxjava3.core.x_2

interface CartRepository {

    fun observeCount(): f_2<Int>

    /**
     * The list's element type is not checked; callers and implementations must agree on what it
     * holds.
     */
    fun addItems(items: ArrayList<*>): x_2<*>
}
