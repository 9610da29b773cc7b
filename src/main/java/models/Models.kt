package models

import android.net.Uri
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import model.JsonParcelable
import model.jsonCreator
import model.AddressPoint
import java.math.BigDecimal

data class GpsPosition(val latitude: Double = 0.0, val longitude: Double = 0.0)

/** A marker drawn from a drawable resource. */
data class CustomMarkerModel(@DrawableRes val iconRes: Int, val position: GpsPosition)

/** A pickup-point marker; [type] picks its look in PickupMarkerBitmap. */
data class MapMarker(val id: Long, val gpsPosition: GpsPosition?, val title: String, val type: Int = 0)

/** The bubble over a pickup point. */
data class PickupBubble(val pickupPoint: AddressPoint, val text: String = "")

/** A route line: colour, width in px and its points. */
data class RouteOverlay(val color: Int, val width: Int, val points: List<GpsPosition>)

data class ClientInfo(val name: String?, val photoUri: Uri?)

/** A sliding-menu row; a tap opens [url]. */
data class MenuItemModel(@DrawableRes val icon: Int, @StringRes val title: Int, val url: String)

/** One line of an order check: an amount and its title. */
data class CourierItem(val value: BigDecimal = BigDecimal.ZERO, val title: String = "") : JsonParcelable() {
    companion object {
        @JvmField val CREATOR = jsonCreator<CourierItem>()
    }
}

typealias ResultCheckItem = CourierItem

/**
 * An order's price: the computed [value], a fixed price if the client set one, the fixed-price
 * its lines, the fixed-price step (0: no fixed price) and the part paid by [bonuses].
 */
data class OrderCost(
    val value: BigDecimal = BigDecimal.ZERO,
    val fixedCost: BigDecimal? = null,
    val items: List<Item>? = null,
    val step: BigDecimal = BigDecimal.ZERO,
    val bonuses: BigDecimal? = null
) {
    data class Item(val name: String = "", val value: BigDecimal = BigDecimal.ZERO)
}

/** A rating suggestion; type 2 holds the client's own comment. */
data class Suggestion(val type: Int = 0, var text: String = "", var selected: Boolean = false)

data class SuggestionsResponse(val question: String = "", val suggestions: MutableList<Suggestion> = ArrayList())

data class RatingSubmitRequest(val rating: Int, var comment: String?, val suggestions: List<String>) {
    fun clearComment() {
        comment = null
    }
}
