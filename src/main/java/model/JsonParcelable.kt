package model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/** Parcelable written as the object's Gson JSON, so a Bundle and the taxi service share one form. */
abstract class JsonParcelable : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(Gson().toJson(this))
}

/** The CREATOR of a [JsonParcelable] class. */
inline fun <reified T> jsonCreator(): Parcelable.Creator<T> = object : Parcelable.Creator<T> {
    override fun createFromParcel(parcel: Parcel): T = Gson().fromJson(parcel.readString(), T::class.java)
    override fun newArray(size: Int): Array<T?> = arrayOfNulls(size)
}
