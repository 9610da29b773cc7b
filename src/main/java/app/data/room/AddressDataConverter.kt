package app.data.room

import androidx.room.TypeConverter
import com.google.gson.Gson
import model.AddressData

/** Room converter of AddressData to and from its JSON text. */
class AddressDataConverter {
    @TypeConverter
    fun toJson(data: AddressData): String = Gson().toJson(data)

    @TypeConverter
    fun fromJson(json: String): AddressData = Gson().fromJson(json, AddressData::class.java)
}
