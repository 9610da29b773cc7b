package app.data.repository

import entities.AddressEntity
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import model.Driver
import model.MyAddress

/** Cars near a point (taxi service) and the client's own addresses (Room); callers name it myAddressesUseCase. */
interface DriverRepository {

    /** The client's saved addresses. */
    fun getAddresses(): Single<List<MyAddress>>

    fun addAddress(address: AddressEntity): Completable

    fun removeAddress(id: Long): Completable

    /** Free cars near the point. */
    fun getNearbyDrivers(lat: Double, lon: Double): Single<List<Driver>>
}
