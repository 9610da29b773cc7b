package app.data.repository

import entities.AddressEntity
import io.reactivex.rxjava3.core.b_2
import io.reactivex.rxjava3.core.x_2
import model.Driver
import model.MyAddress

/** Cars near a point (taxi service) and the client's own addresses (Room); callers name it myAddressesUseCase. */
interface DriverRepository {

    /** The client's saved addresses. */
    fun getDriverList(): x_2<List<MyAddress>>

    fun addAddress(address: AddressEntity): b_2

    fun removeAddress(id: Long): b_2

    /** Free cars near the point. */
    fun getNearbyDrivers(lat: Double, lon: Double): x_2<List<Driver>>
}
