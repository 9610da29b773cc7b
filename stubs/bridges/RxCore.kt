// Bridges RxJava 3's shortened core type names to the real classes: x_2 = Single, b_2 = Completable, f_2 = Flowable.
package io.reactivex.rxjava3.core

typealias x_2<T> = Single<T>
typealias b_2 = Completable
typealias f_2<T> = Flowable<T>
