/*
 * Draws map marker bitmaps and picks OSM tile sources. NumberedMarkerBitmap paints a label in a
 * black circle, PickupMarkerBitmap draws a title label coloured by type, and TileSources returns
 * Mapnik or a follow source.
 */
package maputils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import org.osmdroid.tileprovider.tilesource.ITileSource
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.tileprovider.tilesource.XYTileSource

/** A round marker with a number in it. */
object NumberedMarkerBitmap {
    fun create(context: Context?, sizePx: Int, label: String): Bitmap {
        // At least 1 px, since createBitmap rejects sizes of zero or less.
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
        // Shifts the baseline by half of ascent plus descent to centre the text. With half 20,
        // ascent -12 and descent 3, the baseline is 24.5.
        canvas.drawText(label, half, half - (text.ascent() + text.descent()) / 2, text)
        return bitmap
    }
}

/** A pickup-point marker: its title on a label, coloured by [type]. */
object PickupMarkerBitmap {
    /**
     * Type 0 is blue, and any other type is orange.
     */
    fun create(context: Context, title: String, type: Int): Bitmap =
        util.labelBitmap(context.resources, title, if (type == 0) Color.rgb(0, 120, 215) else Color.rgb(230, 120, 0))
}

/** Tile sources of the OSM map (what the map view's tile provider takes). */
object TileSources {
    val DEFAULT: ITileSource = TileSourceFactory.MAPNIK
    val FOLLOW: ITileSource = XYTileSource("Mapnik-follow", 0, 19, 256, ".png", arrayOf("https://tile.openstreetmap.org/"), "© OpenStreetMap contributors")

    /**
     * Only true gives FOLLOW, while null and false give DEFAULT.
     */
    fun forMode(follow: Boolean?): ITileSource? = if (follow == true) FOLLOW else DEFAULT
    fun defaultSource(): ITileSource? = DEFAULT
}
