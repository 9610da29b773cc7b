package app.data.repository

import io.reactivex.rxjava3.core.x_2
import db.AddressEntity
import model.AddressItem2
import model.MyAddress
import model.DriverMatch
import model.DriverFilter
import async.AsyncAction

interface DriverRepository {

    fun getCurrentDriver(): x_2<List<AddressItem2>>

    fun getDriverList(): x_2<List<MyAddress>>

    /**
     * Rating, assigning and route lookup return AsyncAction rather than the x_2 type that the
     * query methods return.
     */
    fun rateDriver(data: MyAddress): AsyncAction

    fun assignDriver(data: AddressEntity): AsyncAction

    fun getDriverRoute(data: Long): AsyncAction

    /**
     * Filtering takes a DriverFilter and yields DriverMatch items, not addresses.
     */
    fun filterDrivers(data: DriverFilter): x_2<List<DriverMatch>>
}
