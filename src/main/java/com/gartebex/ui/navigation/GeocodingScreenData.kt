/*
 * Carries navigation state for a geocoding step between screens as a Parcelable: two screen keys,
 * two flags, an address position, a saved address and the selected address text. writeToParcel and
 * createFromParcel must handle the fields in exactly the same order. Each of the nullable
 * currentAddressPosition and myAddress is preceded by a 1/0 presence marker, while the strings are
 * written directly.
 */
package com.gartebex.ui.navigation

import android.os.Parcel
import android.os.Parcelable
import model.MyAddress

class GeocodingScreenData(
    val screenKey: String? = null,
    val previousScreenKey: String? = null,
    val isDestinationAddressRequired: Boolean = true,
    val isNeedSearchOnMap: Boolean = true,
    var currentAddressPosition: Int? = -1,
    val myAddress: MyAddress? = null,
    var selectedAddress: String? = null) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(screenKey)
        parcel.writeString(previousScreenKey)
        parcel.writeInt(if (isDestinationAddressRequired == true) 1 else 0)
        parcel.writeInt(if (isNeedSearchOnMap == true) 1 else 0)
        // The presence marker is 0 for null and 1 when a value follows; for example, position 3 is
        // written as 1 then 3, and null is written as a single 0.
        if (currentAddressPosition == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(currentAddressPosition!!)
        }
        if (myAddress == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // MyAddress writes its fields inline here, so createFromParcel must call
            // MyAddress.CREATOR at the same point to keep the reads aligned.
            myAddress.writeToParcel(parcel, flags)
        }
        parcel.writeString(selectedAddress)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GeocodingScreenData> {
        override fun createFromParcel(parcel: Parcel): GeocodingScreenData {
            return GeocodingScreenData(
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readInt().takeIf { it != 0 }?.let { MyAddress.CREATOR.createFromParcel(parcel) },
                parcel.readString())
        }

        override fun newArray(size: Int): Array<GeocodingScreenData?> {
            return arrayOfNulls(size)
        }
    }
}
