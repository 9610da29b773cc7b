package dto

import model.AddressItem2
import model.AddressPoint
import java.math.BigDecimal

/** A new order. [time] is "yyyy-MM-dd'T'HH:mm:ss", or null for now; [bonuses] pays part of it. */
data class OrderRequest(
    val departure: AddressItem2,
    val destinations: List<AddressPoint>,
    val tariffId: Long,
    val price: BigDecimal,
    val paymentMethodId: Long?,
    val comment: String,
    val time: String?,
    val bonuses: Long
)

/** A change of a running order: its whole [route], departure first. */
data class OrderChange(val route: List<AddressItem2>)

/** The taxi service refused an order: [reason] is "debt", "not_enough_money" or "price_changed". */
class OrderRejectedException(val reason: String) : Exception(reason)

/** Types the repository interfaces name; nothing reads their members yet. */
class Country
class HitchhikeOrderPayload
