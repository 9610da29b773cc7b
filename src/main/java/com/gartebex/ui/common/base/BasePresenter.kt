/*
 * Every Rx subscription goes through one CompositeDisposable. Each subscribe variant moves
 * delivery to the Android main thread and adds the resulting Disposable. onDestroy disposes all of
 * them before Moxy's own teardown. The alternative names delegate to the same two paths, one for
 * Single and Observable and one for Completable. No subscribeOn is applied, so the source decides
 * where work runs.
 */
package com.gartebex.ui.common.base

import bus.RxBusCommon
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import moxy.MvpPresenter
import moxy.MvpView

/** Moxy presenter whose subscriptions deliver on the main thread and end with the presenter. */
abstract class BasePresenter<V : MvpView> : MvpPresenter<V>() {
    /**
     * Disposed once in onDestroy; anything added to a disposed CompositeDisposable is disposed at
     * once.
     */
    protected val disposables = CompositeDisposable()
    protected var screenName: String? = null
        private set

    /** Names the screen this presenter drives (kept for logs). */
    fun setScreenName(name: String) {
        screenName = name
    }

    private fun keep(d: Disposable) {
        disposables.add(d)
    }

    /**
     * Errors go to onError; delivery happens on the main thread.
     */
    protected fun <T : Any> subscribe(source: Single<T>, onSuccess: (T) -> Unit, onError: (Throwable) -> Unit) =
        keep(source.observeOn(AndroidSchedulers.mainThread()).subscribe(onSuccess, onError))

    protected fun <T : Any> subscribe(source: Observable<T>, onNext: (T) -> Unit, onError: (Throwable) -> Unit) =
        keep(source.observeOn(AndroidSchedulers.mainThread()).subscribe(onNext, onError))

    protected fun <T : Any> subscribeSingle(source: Single<T>, onSuccess: (T) -> Unit, onError: (Throwable) -> Unit) =
        subscribe(source, onSuccess, onError)

    protected fun <T : Any> subscribeTo(source: Single<T>, onSuccess: (T) -> Unit, onError: (Throwable) -> Unit) =
        subscribe(source, onSuccess, onError)

    protected fun subscribeCompletable(source: Completable, onComplete: () -> Unit, onError: (Throwable) -> Unit) =
        keep(source.observeOn(AndroidSchedulers.mainThread()).subscribe(onComplete, onError))

    protected fun subscribeTo(source: Completable, onComplete: () -> Unit, onError: (Throwable) -> Unit) =
        subscribeCompletable(source, onComplete, onError)

    /** Calls [handler] on the main thread for every event of [type] posted on [bus]. */
    protected fun <E : Any> subscribeToEvent(bus: RxBusCommon, type: Class<E>, handler: (E) -> Unit) =
        subscribe(bus.observe(type), handler) { timber.log.Timber.e(it) }

    /**
     * Disposing before super.onDestroy stops pending callbacks from reaching the presenter after
     * teardown.
     */
    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }
}
