package b5

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject
import models.GpsPosition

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

/**
 * How the embedded map shows an order (the screens call it error info or map customizing).
 * [state] is the order state id; [viewAfterClose] asks the map to close; [car] is the order's car.
 */
data class ErrorInfo(
    val viewAfterClose: Boolean = false,
    val orders: List<GpsPosition>? = null,
    val route: List<GpsPosition>? = null,
    val active: Boolean = false,
    val mapBottomPadding: Float = 0f,
    val mapInitialZoom: Float = 0f,
    val state: Int = 0,
    val car: GpsPosition? = null
)

typealias MapCustomizing = ErrorInfo
