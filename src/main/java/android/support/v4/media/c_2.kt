package android.support.v4.media

import e8.PollingScheduler

/** Cancels the polling task with an id (own code under a shortened name). */
object c_2 {
    @JvmStatic
    fun j(id: Int) = PollingScheduler.cancel(id)
}
