// Bridges RxJava 3's shortened subject factory: ka.a_2.b() = PublishSubject.create().
package ka

import io.reactivex.rxjava3.subjects.PublishSubject

object a_2 {
    @JvmStatic fun <T : Any> b(): PublishSubject<T> = PublishSubject.create()
}
