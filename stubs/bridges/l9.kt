// Bridges RxAndroid 3's shortened main-thread scheduler: l9.b_2.a() = AndroidSchedulers.mainThread().
package l9

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Scheduler

object b_2 {
    @JvmStatic fun a(): Scheduler = AndroidSchedulers.mainThread()
}
