package app.data.repository

import io.reactivex.rxjava3.core.b_2
import io.reactivex.rxjava3.core.x_2
import dto.HitchhikeOrderPayload
import model.HitchhikeOrder
import model.DriverTicket
import model.HitchhikeOrdersRequest
import model.CreatedHitchhikeOrder
import model.ClientTicket
import model.HistoryTicket

interface HitchhikeRepository {

    fun getHitchhikeOrders(request: HitchhikeOrdersRequest): x_2<List<HitchhikeOrder>>

    fun getClientTickets(): x_2<List<ClientTicket>>

    fun getDriverTicket(orderId: Long, requestId: Long): x_2<DriverTicket>

    /**
     * Both the ticket id and the limit may be null.
     */
    fun getHistoryTickets(driverTicketId: Long?, limit: Int?): x_2<List<HistoryTicket>>

    fun createHitchhikeOrder(payload: HitchhikeOrderPayload): x_2<CreatedHitchhikeOrder>

    fun deleteHitchhikeOrder(orderId: Long): b_2

    fun deleteHitchhikeHistoryOrder(orderId: Long): b_2

    /**
     * The order id is passed separately from the payload, and createHitchhikeOrder reuses the same
     * payload type.
     */
    fun editHitchhikeOrder(orderId: Long, payload: HitchhikeOrderPayload): b_2

    /**
     * The request id is a String, while the order id is a nullable Long.
     */
    fun sendRequest(requestId: String, orderId: Long?): x_2<*>

    fun getHitchhikeStatus(): x_2<Boolean>
}
