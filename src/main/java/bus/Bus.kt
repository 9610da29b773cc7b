package bus

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

/** The app-wide event bus: post an event, observe one event class. */
class RxBusCommon {
    private val subject = PublishSubject.create<Any>().toSerialized()

    fun post(event: Any) = subject.onNext(event)

    fun <E> observe(type: Class<E>): Observable<E> = subject.ofType(type)
}

/** Posted when an order changed on the taxi service. */
class OrderChangedEvent(val orderId: Long? = null)

/** Asks the order map to zoom in or out. */
class MapZoomEvent(val zoomIn: Boolean)

/** Posted when the client chose the bonuses to pay with (the order can be placed). */
class BonusesChosenEvent
