/*
 * Converts between dp and px and between coordinate types, and draws map marker images. Resource
 * drawables and text labels become ARGB bitmaps, and createBubbleBitmap builds the pickup-point
 * bubble through labelBitmap.
 */
package util

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.TypedValue
import androidx.core.content.res.ResourcesCompat
import models.GpsPosition
import models.PickupBubble
import org.osmdroid.util.GeoPoint

/**
 * Truncates rather than rounds: 13 dp at density 2.625 is 34.125 px, which gives 34.
 */
fun dpToPx(res: Resources, dp: Float): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.displayMetrics).toInt()

fun pxToDp(res: Resources, px: Int): Float = px / res.displayMetrics.density

fun toGeoPoint(position: GpsPosition): GeoPoint = GeoPoint(position.latitude, position.longitude)

/** A drawable resource (bitmap or vector) drawn into a bitmap. */
fun decodeBitmap(res: Resources, id: Int): Bitmap {
    val drawable = ResourcesCompat.getDrawable(res, id, null)!!
    // Drawables without an intrinsic size report -1, so each side is raised to at least 1 px
    // instead of making createBitmap fail.
    val bitmap = Bitmap.createBitmap(
        drawable.intrinsicWidth.coerceAtLeast(1), drawable.intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888
    )
    drawable.setBounds(0, 0, bitmap.width, bitmap.height)
    drawable.draw(Canvas(bitmap))
    return bitmap
}

/** A text label on a rounded background ([fill] colour, white text). */
internal fun labelBitmap(res: Resources, text: String, fill: Int): Bitmap {
    val pad = dpToPx(res, 6f)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = dpToPx(res, 13f).toFloat()
    }
    // The label is as wide as the measured text plus the padding on both sides, and as high as one
    // font line plus the same padding.
    val width = paint.measureText(text).toInt() + 2 * pad
    val height = (paint.fontSpacing + 2 * pad).toInt()
    val bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val radius = pad.toFloat()
    canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = fill })
    // Ascent is negative, so pad - ascent puts the baseline low enough that glyph tops sit pad px
    // below the edge: pad 12 and ascent -24 give a baseline at 36.
    canvas.drawText(text, pad.toFloat(), pad - paint.ascent(), paint)
    return bitmap
}

/** The bubble over a pickup point, showing its text (or its short address). */
fun createBubbleBitmap(context: Context, bubble: PickupBubble): Bitmap =
    labelBitmap(context.resources, bubble.text.ifEmpty { bubble.pickupPoint.shortAddress }, Color.DKGRAY)
