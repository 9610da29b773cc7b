package com.google.firebase

import androidx.room.TypeConverter
import com.google.gson.Gson
import model.AddressData

/** Room converter of AddressData to and from its JSON text (own code under a shortened name). */
class a_2 {
    @TypeConverter
    fun toJson(data: AddressData): String = Gson().toJson(data)

    @TypeConverter
    fun fromJson(json: String): AddressData = Gson().fromJson(json, AddressData::class.java)
}
