package model

import models.GpsPosition

/** A place as the taxi service names it; stored as JSON in myAddress.address. */
data class AddressData(
    val poiName: String = "",
    val address: String = "",
    val city: City? = null,
    val gpsPosition: GpsPosition? = null
) {
    data class City(val name: String? = null)

    /** The short name: the place's own name, else the address. */
    val title: String get() = poiName.ifEmpty { address }
    /** Street (short) name and long name. */
    val names: Pair<String, String> get() = Pair(title, address)
    val cityName: String? get() = city?.name
}

/**
 * One address of an order (also read as ClientAddress): the point and what the client adds
 * for the driver.
 */
data class AddressItem2(
    val point: AddressPoint = AddressPoint(),
    var details: AddressDetails = AddressDetails()
) : JsonParcelable() {
    /** Front door (entrance), flat and comment; floor is optional. */
    data class AddressDetails(
        val frontDoorNumber: String? = null,
        val flatNumber: String? = null,
        val comment: String? = null,
        val floor: String? = null
    ) {
        val entrance: String? get() = frontDoorNumber
        val flat: String? get() = flatNumber
    }

    val address: AddressData get() = point.address
    val place: AddressData get() = point.address
    /** Pickup point id, if the address is one. */
    val extras: Long? get() = point.id

    companion object {
        @JvmField val CREATOR = jsonCreator<AddressItem2>()
    }
}

/** A saved ("my") address. */
data class MyAddress(val id: Long = 0, val name: String = "", val point: AddressPoint = AddressPoint()) : JsonParcelable() {
    companion object {
        @JvmField val CREATOR = jsonCreator<MyAddress>()
    }
}
