package coredata

import android.os.Bundle
import android.os.Parcel
import app.data.room.AppDatabase
import com.google.gson.Gson
import entities.AddressEntity
import entities.AddressEntityOld
import entities.TimeStartWorkStatusEntity
import model.AddressData
import model.AddressItem2
import model.OrderInfo
import models.GpsPosition
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import p5.AddressPoint
import payment.PaymentMethods

/** H-core's data types: Room database, parcels and JSON forms. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CoreDataTest {
    private val item = AddressItem2(
        AddressPoint(AddressData("Station", "Lenina 1", AddressData.City("Omsk"), GpsPosition(54.97, 73.38)), 7),
        AddressItem2.AddressDetails("2", "15", "call me")
    )

    @Test
    fun databaseStoresAddressesAndStatuses() {
        val db = AppDatabase.create(org.robolectric.RuntimeEnvironment.getApplication(), null)
        db.addressDao().insert(AddressEntity(0, "Home", item.place, "15", "2", null, 7))
        val saved = db.addressDao().observeAll().blockingGet()
        assertEquals(listOf("Station"), saved.map { it.address.title })
        db.addressDao().deleteById(saved[0].id)
        assertEquals(0, db.addressDao().observeAll().blockingGet().size)
        db.chatNotificationDao().insert(AddressEntityOld(1, 42))
        assertEquals(listOf(42L), db.chatNotificationDao().observeOrderIds(42).blockingGet())
        assertEquals(0, db.timeStartWorkStatusDao().countByOrderId(42).blockingGet())
        db.timeStartWorkStatusDao().insert(TimeStartWorkStatusEntity(42, 1000))
        assertEquals(1000L, db.timeStartWorkStatusDao().observeStatusByOrderId(42).blockingGet())
        db.close()
    }

    @Test
    fun parcelsAndJsonKeepTheData() {
        val info = OrderInfo(id = 3, status = 2, route = listOf(item), payment = PaymentMethods.DebtPaymentMethod(5, "Account", "-10", 0))
        val parcel = Parcel.obtain()
        Bundle().apply { putParcelable("o", info) }.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val back = Bundle.CREATOR.createFromParcel(parcel).apply { classLoader = OrderInfo::class.java.classLoader }
            .getParcelable<OrderInfo>("o")!!
        assertEquals(info.route, back.route)
        assertEquals(PaymentMethods.DebtPaymentMethod::class.java, back.payment!!.javaClass)
        assertEquals("Lenina 1", Gson().fromJson(Gson().toJson(listOf(item)), Array<AddressItem2>::class.java)[0].point.fullAddress)
    }
}
