package app.data.repository

import model.AddressItem2
import model.AddressPoint
import payment.PaymentOption
import java.math.BigDecimal

/**
 * The order draft (kept in SharedPreferences): departure, destinations, options, comment, time, payment and the
 * bonuses to pay with.
 */
interface ActiveOrderStore {

    /** The departure address. */
    var departure: AddressItem2?

    /** Sets the departure address. */
    fun saveDeparture(value: AddressItem2)

    fun addDestination(item: AddressItem2)

    /** Replaces the destination at [index]. */
    fun setDestinationAt(index: Int, value: AddressItem2)

    /** Puts the departure at this point (its details stay). */
    fun setAddress(value: AddressPoint)

    /** Removes the destination at [index]. */
    fun removeDestinationAt(index: Int)

    /** Moves the destination at [from] to position [to]. */
    fun moveDestination(from: Int, to: Int)

    /** The destinations' points, in order. */
    val destinationPoints: List<AddressPoint>

    /** The destinations with their details, in order. */
    val destinations: List<AddressItem2>

    fun clearDestinations()

    /** Empties the whole draft. */
    fun clearSession()

    /** The departure follows the device location again. */
    fun startTracking()

    /** The departure no longer follows the device location (it was set by hand). */
    fun stopTracking()

    val isTracking: Boolean

    /** Sets the departure's entrance, flat and comment. */
    fun setDepartureDetails(value: AddressItem2.AddressDetails?)

    fun getComment(): String

    fun setComment(value: String)

    /** Ids of the chosen order options. */
    fun getOptions(): List<String>

    fun setOptions(value: List<String>)

    /** "yyyy-MM-dd'T'HH:mm:ss", or null for now. */
    var orderTime: String?

    /** Null means the service's default (cash). */
    fun getPaymentMethod(): PaymentOption?

    fun setPaymentMethod(value: PaymentOption?)

    /** The price of the chosen tariff, which bounds the bonuses to pay with. */
    fun getPrice(): BigDecimal?

    fun setPrice(value: BigDecimal)

    /** True once bonuses to pay with are chosen. */
    val isBalanceSet: Boolean

    /** Bonuses to pay with (0 when none are chosen). */
    fun getBalance(): Long

    fun setBalance(value: Long)

    fun clearBalance()
}
