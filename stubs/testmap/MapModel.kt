// Stands in for the test map engine's mapmodel.GeoPoint and mapmodel.MapMarker.
package mapmodel

import android.graphics.Bitmap

data class GeoPoint(val latitude: Double, val longitude: Double)

/** A marker: icon (a dot when null) anchored at ([anchorX], [anchorY]) of its size, turned by [rotation] degrees. */
data class MapMarker(
    val id: String,
    val icon: Bitmap?,
    val anchorX: Float,
    val anchorY: Float,
    val position: GeoPoint,
    val rotation: Double
) {
    companion object {
        @JvmStatic fun withPosition(marker: MapMarker, position: GeoPoint): MapMarker = marker.copy(position = position)
    }
}
