package app.data.repository

import dto.OrderChange
import dto.OrderRequest
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import model.AddressItem2
import model.OrderInfo
import model.OrderOption
import models.GpsPosition
import model.OrderStatus
import model.Route
import payment.PaymentOption
import java.math.BigDecimal

/** Orders, addresses, tariffs and payment methods on the taxi service. */
interface OrderRepository {

    /** Places the draft as an order; the new order's id. Fails with dto.OrderRejectedException(reason). */
    fun createOrder(request: OrderRequest): Single<Long>

    /** The client's orders that are not finished. */
    fun getOrders(): Single<List<OrderInfo>>

    /** The client's finished orders still in the history, newest first. */
    fun getHistory(): Single<List<OrderInfo>>

    /** The order placed last while it is not finished, else 0 (synchronous, local). */
    fun getActiveOrderId(): Long

    fun getOrderInfo(id: Long): Single<OrderInfo>

    /** A finished order as the history shows it. */
    fun getOrderInfoFinished(id: Long): Single<OrderStatus>

    fun cancelOrder(id: Long): Completable

    /** A fixed price for the order (not below the tariff's). */
    fun setOrderPrice(id: Long, value: BigDecimal): Completable

    /** Entrance, flat and comment of the order's departure. */
    fun updateAddressDetails(id: Long, details: AddressItem2.AddressDetails): Single<OrderInfo>

    fun setOrderComment(id: Long, comment: String): Completable

    /** The options the service offers. */
    fun getOrderOptions(): Single<List<OrderOption>>

    fun setOrderOptions(id: Long, options: List<String>): Completable

    /** A new route for the order; the changed order. */
    fun changeOrder(id: Long, data: OrderChange): Single<OrderInfo>

    fun changePaymentMethod(orderId: Long, method: PaymentOption): Completable

    fun getPaymentMethods(): Single<List<PaymentOption>>

    fun deletePaymentMethod(id: Long): Completable

    /** Addresses at the point, nearest first; empty when none. */
    fun findAddresses(lat: Double, lon: Double): Single<List<AddressItem2>>

    /** Whether the taxi service works at the point. */
    fun isServed(lat: Double, lon: Double): Single<Boolean>

    /** Addresses matching the text, nearest the departure first. */
    fun searchAddresses(query: String): Single<List<AddressItem2>>

    /** The route through the points with its distance and every tariff priced by the service. */
    fun getTariffs(points: List<GpsPosition>): Single<Route>

    /** Asks the dispatcher to call the client back. */
    fun requestDispatcherCall(): Completable
}
