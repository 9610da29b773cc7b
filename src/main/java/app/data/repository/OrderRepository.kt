package app.data.repository

import dto.OrderChange
import dto.OrderRequest
import io.reactivex.rxjava3.core.b_2
import io.reactivex.rxjava3.core.x_2
import model.AddressItem2
import model.OrderInfo
import model.OrderOption
import models.GpsPosition
import p5.OrderStatus
import p5.Route
import payment.PaymentOption
import java.math.BigDecimal

/** Orders, addresses, tariffs and payment methods on the taxi service. */
interface OrderRepository {

    /** Places the draft as an order; the new order's id. Fails with dto.OrderRejectedException(reason). */
    fun createOrder(request: OrderRequest): x_2<Long>

    /** The client's orders that are not finished. */
    fun getOrders(): x_2<List<OrderInfo>>

    /** The client's finished orders still in the history, newest first. */
    fun getHistory(): x_2<List<OrderInfo>>

    /** The order placed last while it is not finished, else 0 (synchronous, local). */
    fun getActiveOrderId(): Long

    fun getOrderInfo(id: Long): x_2<OrderInfo>

    /** A finished order as the history shows it. */
    fun getOrderInfoFinished(id: Long): x_2<OrderStatus>

    fun cancelOrder(id: Long): b_2

    /** A fixed price for the order (not below the tariff's). */
    fun setOrderPrice(id: Long, value: BigDecimal): b_2

    /** Entrance, flat and comment of the order's departure. */
    fun updateAddressDetails(id: Long, details: AddressItem2.AddressDetails): x_2<OrderInfo>

    fun setOrderComment(id: Long, comment: String): b_2

    /** The options the service offers. */
    fun getOrderOptions(): x_2<List<OrderOption>>

    fun setOrderOptions(id: Long, options: List<String>): b_2

    /** A new route for the order; the changed order. */
    fun changeOrder(id: Long, data: OrderChange): x_2<OrderInfo>

    fun changePaymentMethod(orderId: Long, method: PaymentOption): b_2

    fun getPaymentMethods(): x_2<List<PaymentOption>>

    fun deletePaymentMethod(id: Long): b_2

    /** Addresses at the point, nearest first; empty when none. */
    fun findAddresses(lat: Double, lon: Double): x_2<List<AddressItem2>>

    /** Whether the taxi service works at the point. */
    fun isServed(lat: Double, lon: Double): x_2<Boolean>

    /** Addresses matching the text, nearest the departure first. */
    fun searchAddresses(query: String): x_2<List<AddressItem2>>

    /** The route through the points with its distance and every tariff priced by the service. */
    fun getTariffs(points: List<GpsPosition>): x_2<Route>

    /** Asks the dispatcher to call the client back. */
    fun requestDispatcherCall(): b_2
}
