package app.data.impl

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import app.data.remote.ServiceException
import app.data.remote.TaxiApi
import app.data.remote.TaxiApi.Companion.str
import app.data.repository.LocationSource
import domain.LocationProvider
import domain.MapSettingsStore
import domain.UserState
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.subjects.PublishSubject
import model.AddressSelectedEvent
import model.PaymentType
import timber.log.Timber

/**
 * The device location from Android's LocationManager (GPS and network providers), and the place every location
 * handed in through [updateLocation] is at: for whoever waits for an address selection, the taxi service
 * reverse-geocodes the latest such location into an [AddressSelectedEvent] ("address", or "stub" with a message).
 */
class DeviceLocation(context: Context, private val api: TaxiApi) : LocationProvider, LocationSource {
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var last: Location? = null
    private var listener: LocationListener? = null
    /** Each found address, or the Throwable of a failed lookup (the subject itself never ends). */
    private val selections = PublishSubject.create<Any>()

    @SuppressLint("MissingPermission")
    override fun getCurrentLocation(): Location? = last ?: PROVIDERS.mapNotNull {
        try { manager.getLastKnownLocation(it) } catch (e: Exception) { null }
    }.maxByOrNull { it.time }

    @SuppressLint("MissingPermission")
    override fun startUpdates(onLocation: (Location) -> Unit) {
        stopUpdates()
        val l = object : LocationListener {
            override fun onLocationChanged(location: Location) { last = location; onLocation(location) }
            override fun onProviderEnabled(provider: String) {}
            override fun onProviderDisabled(provider: String) {}
            @Deprecated("API < 29") override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        }
        listener = l
        PROVIDERS.filter { runCatching { manager.isProviderEnabled(it) }.getOrDefault(false) }.forEach {
            try { manager.requestLocationUpdates(it, 2000L, 5f, l, Looper.getMainLooper()) } catch (e: SecurityException) { Timber.e(e) }
        }
    }

    override fun stopUpdates() {
        listener?.let { manager.removeUpdates(it) }
        listener = null
    }

    override fun isLocationEnabled() = PROVIDERS.any { runCatching { manager.isProviderEnabled(it) }.getOrDefault(false) }

    /** A location handed in while nobody waited: the next wait resolves it. */
    private var unresolved: Location? = null

    override fun updateLocation(location: Location) {
        last = location
        if (selections.hasObservers()) resolve(location) else unresolved = location
    }

    private fun lookup(location: Location): Single<AddressSelectedEvent> =
        api.get("geocode/reverse", "lat" to location.latitude, "lon" to location.longitude)
            .map { AddressSelectedEvent("address", it.asJsonObject.str("address")) }
            .onErrorResumeNext { e ->
                if (e is ServiceException && e.code == 404) Single.just(AddressSelectedEvent("stub", "No address at this point"))
                else Single.error(e)
            }

    private fun resolve(location: Location) {
        lookup(location).subscribe({ selections.onNext(it) }, { selections.onNext(it) })
    }

    /** A location handed in earlier is looked up for this wait alone, so its answer can't pass before the wait listens. */
    fun nextSelection(): Single<AddressSelectedEvent> = Single.defer {
        val pending = unresolved
        unresolved = null
        pending?.let(::lookup) ?: selections.firstOrError()
            .flatMap { if (it is Throwable) Single.error(it) else Single.just(it as AddressSelectedEvent) }
    }

    private companion object { val PROVIDERS = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER) }
}

/** The client: address selections from [DeviceLocation], payment type from the order mode, profile facts. */
class UserStateImpl(
    private val location: DeviceLocation,
    private val settings: MapSettingsStore,
    private val profile: ProfileStoreImpl
) : UserState {
    override fun observeAddressSelection(): Single<AddressSelectedEvent> = location.nextSelection()
    override fun getPaymentType() = PaymentType.valueOf(settings.mode.name)
    override fun getCurrencySymbol() = profile.getCurrencySymbol()
    override fun isRegistered() = profile.getPhone().isNotEmpty()
}
