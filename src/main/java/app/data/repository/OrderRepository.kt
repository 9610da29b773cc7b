package app.data.repository

import io.reactivex.rxjava3.core.b_2
import io.reactivex.rxjava3.core.x_2
import java.math.BigDecimal
import dto.OrderChange
import dto.OrderRequest
import dto.OrderSummary
import dto.OrderUpdate
import model.AddressItem2
import model.OrderInfo
import model.OrderStatus
import model.ChatPath
import async.AsyncAction
import async.AsyncRequest
import tracking.OrderTracker

interface OrderRepository {

    fun createOrder(id: Long, data: OrderRequest): AsyncRequest

    fun getOrders(): x_2<List<OrderSummary>>

    /**
     * Synchronous and untyped, unlike getOrderIdsFor, which returns Long ids through x_2.
     */
    fun getOrderIds(): ArrayList<*>

    fun getOrderIdsFor(taskId: Long): x_2<List<Long>>

    fun updateOrder(id: Long, data: OrderUpdate): AsyncRequest

    fun changeOrder(id: Long, data: OrderChange): AsyncRequest

    fun getOrderStatus(id: Long): AsyncAction

    fun getOrderEstimate(id: Long): AsyncRequest

    fun getOrderTracker(id: Long): OrderTracker

    /**
     * Unlike every other method here, the id is an Int.
     */
    fun calculatePrice(id: Int, price: Long): AsyncRequest

    fun setOrderOptions(id: Long, option: AddressItem2.Options): AsyncRequest

    fun getChatPath(id: Long): x_2<ChatPath>

    fun cancelOrder(id: Long): b_2

    fun completeOrder(id: Long): b_2

    /**
     * The price is a BigDecimal, so decimal amounts are kept exactly rather than rounded as binary
     * floating point.
     */
    fun setOrderPrice(id: Long, value: BigDecimal): b_2

    fun clearCache()

    fun resetOrders()

    fun setOrderState(state: Int)

    fun selectOrder(id: Long)

    fun setPaymentType(type: Int)

    fun setCurrentOrder(order: AddressItem2)

    /**
     * Both arguments are plain Ints, and neither range is checked here.
     */
    fun setOrderRange(target: Int, value: Int)

    fun setOrders(data: ArrayList<*>)

    fun setOrderComment(id: Long, comment: String)

    /**
     * Non-null Long, so there is no null to signal that no order is active.
     */
    fun getActiveOrderId(): Long

    fun removeOrder(id: Long)

    fun clearOrders()

    /**
     * Null is possible, while setPaymentType takes a non-null Int.
     */
    fun getPaymentType(): Int?

    fun stopTracking()

    fun loadOrderInfo(id: Long): x_2<OrderInfo>

    fun getOrderInfo(id: Long): x_2<OrderInfo>

    fun getOrderInfoFinished(id: Long): x_2<OrderStatus>
}
