package entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import model.AddressData

/** A saved address (table myAddress); [address] is stored as JSON. id 0 means "new". */
@Entity(tableName = "myAddress")
data class AddressEntity(
    @PrimaryKey(autoGenerate = true) val id: Long,
    val name: String?,
    val address: AddressData,
    val numberFlat: String?,
    val numberFrontDoor: String?,
    val comment: String?,
    val pickupPointId: Long?
)

/** A chat notification of an order (table chatNotifications). */
@Entity(tableName = "chatNotifications")
data class AddressEntityOld(@PrimaryKey val id: Long, val orderId: Long)

/** When the ride of an order started, in millis (table timeStartWorkStatusInfo). */
@Entity(tableName = "timeStartWorkStatusInfo")
data class TimeStartWorkStatusEntity(@PrimaryKey val orderId: Long, val timeStartWorkStatus: Long)
