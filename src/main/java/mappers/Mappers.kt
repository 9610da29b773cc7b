package mappers

import android.location.Location
import model.AddressData
import models.GpsPosition

/** The address data a saved address stores for a place. */
fun toAddressData(place: AddressData): AddressData = place.copy()

object LocationMapper {
    fun toLocation(position: GpsPosition): Location = Location("gps").apply {
        latitude = position.latitude
        longitude = position.longitude
    }
}
