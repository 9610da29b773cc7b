package domain

import android.location.Location
import io.reactivex.rxjava3.core.Single
import model.HistoryResponse
import model.AddressSelectedEvent
import model.OrderMode
import model.PaymentType

/** The device location (Android's LocationManager). */
interface LocationProvider {
    /** The latest fix, or null when there is none yet. */
    fun getCurrentLocation(): Location?
    fun startUpdates(onLocation: (Location) -> Unit)
    fun stopUpdates()
    fun isLocationEnabled(): Boolean
}

/** The client as the app knows it between screens. */
interface UserState {
    /** The address the taxi service finds for the next location update: one event per subscription. */
    fun observeAddressSelection(): Single<AddressSelectedEvent>
    fun getPaymentType(): PaymentType
    fun getCurrencySymbol(): String
    fun isRegistered(): Boolean
}

/** An order's track on the map. */
interface OrderInfoUseCase {
    fun getOrderInfo(id: Long): Single<HistoryResponse>
}

interface AppInfoProvider {
    fun getAppVersion(): String
}

interface AppSettings {
    fun isOneScreenEnabled(): Boolean
}

interface MapSettingsStore {
    val mode: OrderMode
    /** "osm" or "google". */
    val mapProvider: String
}
