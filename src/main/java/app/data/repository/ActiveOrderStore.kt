package app.data.repository

import io.reactivex.rxjava3.core.x_2
import java.math.BigDecimal
import dto.DriverInfo
import payment.PaymentOption
import model.AddressItem2
import model.AddressPoint
import model.OrderListItem
import model.CardInfo

interface ActiveOrderStore {

    fun getToken(): String

    fun setToken(value: String)

    fun setUserId(value: Long)

    fun getProfile(): AddressItem2

    fun saveProfile(value: AddressItem2)

    fun removeProfile(value: AddressItem2)

    fun setProfileAt(index: Int, value: AddressItem2)

    /**
     * May return null for an index that holds no address.
     */
    fun getAddress(index: Int): AddressPoint?

    fun setAddress(value: AddressPoint)

    fun setTariffId(value: Int)

    fun startTracking()

    fun stopTrackingAll()

    fun clearRoutes()

    /**
     * Returns an untyped list; setRoutes takes the same untyped form.
     */
    fun getRoute(): ArrayList<*>

    fun setRoutes(value: ArrayList<*>)

    /**
     * Accepts null.
     */
    fun setRoute(value: AddressItem2.Options?)

    fun clearSession()

    fun setComment(value: String)

    fun setSize(index: Int, value: Int)

    fun getPaymentMethod(): PaymentOption

    fun setPaymentMethodDefault(value: PaymentOption)

    fun setPaymentMethod(value: PaymentOption)

    fun observeUserId(): x_2<Long>

    fun resetSize()

    /**
     * The price is a BigDecimal, while the balance below is a Long.
     */
    fun setPrice(value: BigDecimal)

    /**
     * May be null, and setDriverInfo accepts null.
     */
    fun getDriverInfo(): DriverInfo?

    fun setDriverInfo(value: DriverInfo?)

    fun getPaymentMethodSet(): PaymentOption

    fun resetCard()

    fun isBalanceSet(): Boolean

    fun resetBalance()

    fun clearBalance()

    fun resetPhone()

    fun getBalance(): Long

    fun setBalance(value: Long)

    /**
     * May return null, and there is no setter for it in this interface.
     */
    fun getCardInfo(): CardInfo?

    fun getPhone(): String

    fun setPhoneNumber(value: String)

    fun getStatus(): Int

    fun isLoggedIn(): Boolean

    fun logout()

    /**
     * Untyped list; clearPending is a separate call.
     */
    fun getPendingIds(): ArrayList<*>

    fun clearPending()

    fun getOrderList(): List<OrderListItem>
}
