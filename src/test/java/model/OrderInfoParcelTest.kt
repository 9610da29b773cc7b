/*
 * Builds one OrderInfo with a single route stop and a debt payment. It passes the order through a
 * Bundle written to a Parcel, then checks the route and the payment's concrete class. A Gson round
 * trip of the stop checks its full address.
 */
package model

import android.os.Bundle
import android.os.Parcel
import com.google.gson.Gson
import models.GpsPosition
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import payment.PaymentMethods

/** An order's route and payment kind survive a parcel; its route survives JSON. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OrderInfoParcelTest {
    @Test
    fun parcelsAndJsonKeepTheData() {
        val item = AddressItem2(AddressPoint(AddressData("Station", "Lenina 1", AddressData.City("Omsk"), GpsPosition(54.97, 73.38)), 7),
            AddressItem2.AddressDetails("2", "15", "call me"))
        val info = OrderInfo(id = 3, status = 2, route = listOf(item), payment = PaymentMethods.DebtPaymentMethod(5, "Account", "-10", 0))
        val parcel = Parcel.obtain()
        Bundle().apply { putParcelable("o", info) }.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        // The Bundle read from the parcel gets the model classes' loader before getParcelable
        // rebuilds the OrderInfo.
        val back = Bundle.CREATOR.createFromParcel(parcel).apply { classLoader = OrderInfo::class.java.classLoader }
            .getParcelable<OrderInfo>("o")!!
        assertEquals(info.route, back.route)
        // Only the class is compared, so a payment that comes back as another PaymentMethods type
        // fails here.
        assertEquals(PaymentMethods.DebtPaymentMethod::class.java, back.payment!!.javaClass)
        assertEquals("Lenina 1", Gson().fromJson(Gson().toJson(listOf(item)), Array<AddressItem2>::class.java)[0].point.fullAddress)
    }
}
