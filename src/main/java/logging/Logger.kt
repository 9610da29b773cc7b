package logging

import timber.log.Timber

/** The app's error log. */
object Logger {
    fun log(error: Throwable) = Timber.e(error)
    fun d(error: Throwable) = Timber.d(error)
}
