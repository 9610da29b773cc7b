package model

import model.AddressData
import model.AddressItem2
import models.CourierItem
import models.GpsPosition
import java.math.BigDecimal

/** A point on the map with its address; [id] is the pickup point id, if it is one. */
data class AddressPoint(val address: AddressData = AddressData(), val id: Long? = null) {
    val fullAddress: String get() = address.address
    val shortAddress: String get() = address.title
    val city: AddressData.City? get() = address.city
    val position: GpsPosition? get() = address.gpsPosition
    fun toAddress(): String? = fullAddress.ifEmpty { null }
}

/** A finished order as the history shows it. */
data class OrderStatus(
    val addresses: ArrayList<AddressItem2> = ArrayList(),
    val notice: String = "",
    val title: String? = null,
    val couriers: ArrayList<CourierItem> = ArrayList(),
    val surcharge: Float = 0f,
    val discount: Float = 0f,
    val basePrice: Float = 0f,
    val orderSum: BigDecimal = BigDecimal.ZERO,
    val usedBonuses: BigDecimal = BigDecimal.ZERO
)

/** The result of choosing an address; kind "stub" carries only a message. */
data class AddressSelectedEvent(val kind: String, val text: String? = null)

/** A change of an order, posted for the order screens. */
data class OrderEvent(val orderId: Long, val state: Int = 0)

enum class OrderMode { SIMPLE, ADVANCED }

enum class PaymentType { SIMPLE, ADVANCED }

/** A driving route between the order's points ([distance] in km) and the tariffs for it. */
data class Route(val distance: Double = 0.0, val points: List<GpsPosition> = emptyList(), val tariffs: List<Tariff> = emptyList())

data class Tariff(val id: Long = 0, val name: String = "", val price: BigDecimal = BigDecimal.ZERO, val description: String = "")
