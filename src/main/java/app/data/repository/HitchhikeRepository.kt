/*
 * Hitchhike rides over Rx: orders are listed by a request object, created from a payload, edited
 * and deleted, and tickets are fetched for the client, for one driver request or from the history.
 * Reads come back as Single, and changes with no result come back as Completable.
 */
package app.data.repository

import dto.HitchhikeOrderPayload
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import model.HitchhikeOrder
import model.DriverTicket
import model.HitchhikeOrdersRequest
import model.CreatedHitchhikeOrder
import model.ClientTicket
import model.HistoryTicket

interface HitchhikeRepository {

    fun getHitchhikeOrders(request: HitchhikeOrdersRequest): Single<List<HitchhikeOrder>>

    fun getClientTickets(): Single<List<ClientTicket>>

    fun getDriverTicket(orderId: Long, requestId: Long): Single<DriverTicket>

    fun getHistoryTickets(driverTicketId: Long?, limit: Int?): Single<List<HistoryTicket>>

    fun createHitchhikeOrder(payload: HitchhikeOrderPayload): Single<CreatedHitchhikeOrder>

    fun deleteHitchhikeOrder(orderId: Long): Completable

    fun deleteHitchhikeHistoryOrder(orderId: Long): Completable

    fun editHitchhikeOrder(orderId: Long, payload: HitchhikeOrderPayload): Completable

    fun sendRequest(requestId: String, orderId: Long?): Single<*>

    fun getHitchhikeStatus(): Single<Boolean>
}
