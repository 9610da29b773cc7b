package maputils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

/** A round marker with a number in it. */
object NumberedMarkerBitmap {
    fun create(context: Context?, sizePx: Int, label: String): Bitmap {
        val size = sizePx.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val half = size / 2f
        canvas.drawCircle(half, half, half, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK })
        val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = size * 0.6f
            textAlign = Paint.Align.CENTER
        }
        canvas.drawText(label, half, half - (text.ascent() + text.descent()) / 2, text)
        return bitmap
    }
}

/** A pickup-point marker: its title on a label, coloured by [type]. */
object PickupMarkerBitmap {
    fun create(context: Context, title: String, type: Int): Bitmap =
        util.labelBitmap(context.resources, title, if (type == 0) Color.rgb(0, 120, 215) else Color.rgb(230, 120, 0))
}

/** Tile sources of the OSM map (names the map view's tile provider takes). */
object TileSources {
    const val DEFAULT = "Mapnik"
    const val FOLLOW = "Mapnik-follow"

    fun forMode(follow: Boolean?): String? = if (follow == true) FOLLOW else DEFAULT
    fun defaultSource(): String? = DEFAULT
}
