// Bridges RxJava 3's shortened scheduler factory: ja.a_2.b() = Schedulers.io().
package ja

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers

object a_2 {
    @JvmStatic fun b(): Scheduler = Schedulers.io()
}
