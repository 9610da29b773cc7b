// Bridges Timber 5's shortened error log: ad.a_2.a.d(t) = Timber.e(t).
package ad

import timber.log.Timber

class a_2 private constructor() {
    /** Timber's Forest; d(t) logs [t] at error level. */
    object a {
        @JvmStatic fun d(t: Throwable) = Timber.e(t)
    }
}
