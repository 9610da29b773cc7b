package model

import android.graphics.Bitmap
import android.location.Location
import models.GpsPosition
import models.OrderCost
import payment.PaymentMethods
import java.math.BigDecimal

data class Driver(val id: Long = 0, val position: GpsPosition = GpsPosition(), val bearing: Float = 0f)

/** A bitmap marker on the map, anchored at its centre. */
class DriverMarker(val bitmap: Bitmap, val id: String, val position: GpsPosition, val bearing: Float = 0f) {
    val anchorX = 0.5f
    val anchorY = 0.5f
}

data class MapBounds(val north: Double, val east: Double, val south: Double, val west: Double)

data class PolylineModel(val color: Int, val width: Float, val positions: List<GpsPosition>)

class UserLocation(val location: Location)

/** The client's loyalty program; [type] is a LoyaltyProgramType.lpType. */
data class LoyaltyProgram(val type: String? = null, val balance: BigDecimal? = null)

/** Bonus balance and the range that may pay for an order. */
data class BonusBalance(
    val balance: BigDecimal = BigDecimal.ZERO,
    val min: BigDecimal = BigDecimal.ZERO,
    val max: BigDecimal = BigDecimal.ZERO
)

/**
 * An order in progress. [status] is an OrderState.stateId; [time] ("yyyy-MM-dd'T'HH:mm…") is the
 * arrival time once a car is set, or the pre-order time. [route] and [addresses] are the same list.
 * [carPosition] is where the service last saw the order's car.
 */
data class OrderInfo(
    val id: Long = 0,
    val status: Int = 0,
    val route: List<AddressItem2> = emptyList(),
    val cost: OrderCost = OrderCost(),
    val time: String? = null,
    val comment: String? = null,
    val carNumber: String? = null,
    val carBrand: String? = null,
    val carColor: String? = null,
    val driverPhone: String? = null,
    val dispatcherPhone: String? = null,
    val payment: PaymentMethods.PaymentMethod? = null,
    val unreadMessages: Int = 0,
    val currency: String = "",
    val tariffName: String? = null,
    /** Ids of the order's options. */
    val options: List<String> = emptyList(),
    val carPosition: GpsPosition? = null
) : JsonParcelable() {
    val addresses: List<AddressItem2> get() = route

    companion object {
        @JvmField val CREATOR = jsonCreator<OrderInfo>()
    }
}

/** An order as lists show it: id and state (5 = completed). */
data class ShortOrderInfo(val id: Long = 0, val state: Int = 0) : JsonParcelable() {
    companion object {
        @JvmField val CREATOR = jsonCreator<ShortOrderInfo>()
    }
}

/** What the splash screen loads before the app starts. */
data class StartupData(
    val clientInfo: models.ClientInfo,
    val loyaltyProgram: LoyaltyProgram?,
    val isRegistered: Boolean
)

/** Screen arguments. */
data class AdditionCardRef(val orderId: Long? = null) : JsonParcelable() {
    companion object { @JvmField val CREATOR = jsonCreator<AdditionCardRef>() }
}

data class CommentWithOrderId(val orderId: Long = 0, val comment: String = "") : JsonParcelable() {
    companion object { @JvmField val CREATOR = jsonCreator<CommentWithOrderId>() }
}

/** An order option the taxi service offers, at its [price] on top of the tariff. */
data class OrderOption(val id: String = "", val name: String = "", val price: BigDecimal = BigDecimal.ZERO)

data class OptionsWithOrderId(val orderId: Long = 0, val options: List<String> = emptyList()) : JsonParcelable() {
    companion object { @JvmField val CREATOR = jsonCreator<OptionsWithOrderId>() }
}

data class CarInfoWithOrderId(val orderId: Long = 0, val carInfo: String? = null) : JsonParcelable() {
    companion object { @JvmField val CREATOR = jsonCreator<CarInfoWithOrderId>() }
}

data class HitchhikeFilterField(val from: String? = null, val to: String? = null) : JsonParcelable() {
    companion object { @JvmField val CREATOR = jsonCreator<HitchhikeFilterField>() }
}

data class TicketEditData(val ticketId: Long = 0) : JsonParcelable() {
    companion object { @JvmField val CREATOR = jsonCreator<TicketEditData>() }
}

/** Types the repository interfaces name; nothing reads their members yet. */
class PromoCheckResult
class HitchhikeOrder
class DriverTicket
class HitchhikeOrdersRequest
class CreatedHitchhikeOrder
class ClientTicket
class HistoryTicket
