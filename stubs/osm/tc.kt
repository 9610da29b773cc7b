// Stands in for osmdroid's org.osmdroid.views.overlay under shortened names: tc.g_2 Overlay base, tc.f_2 Marker, tc.k_2 Polyline, tc.a_2 CopyrightOverlay.
package tc

import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import org.osmdroid.views.MapView

/** Base of everything kept in MapView.w(). */
abstract class g_2

/** A marker: id, title, position, icon with anchor, visibility, alpha and a click listener. */
class f_2(map: MapView) : g_2() {
    private val density = map.resources.displayMetrics.density
    private var id: String? = null
    var title: String? = null
        private set
    var position: rc.f_2? = null
        private set
    var icon: Drawable? = null
        private set
    var anchorU = 0.5f
        private set
    var anchorV = 1f
        private set
    var visible = true
        private set
    var alphaValue = 1f
        private set
    private var clickListener: ((f_2, MapView) -> Boolean)? = null

    fun l(id: String?) { this.id = id }
    fun k(): String? = id
    fun m(title: String?) { this.title = title }
    fun v(position: rc.f_2) { this.position = position }

    /** Default icon: a small square, anchored at its bottom centre. */
    fun s() {
        icon = ColorDrawable().apply { setBounds(0, 0, (24 * density).toInt(), (24 * density).toInt()) }
        anchorU = 0.5f; anchorV = 1f
    }

    fun t(icon: Drawable?) { this.icon = icon }
    fun u(listener: ((f_2, MapView) -> Boolean)?) { clickListener = listener }
    fun r(u: Float, v: Float) { anchorU = u; anchorV = v }
    fun x(visible: Boolean) { this.visible = visible }
    fun setAlpha(alpha: Float) { alphaValue = alpha }

    /** True when view pixel ([x], [y]) lies on the visible icon. */
    internal fun hit(map: MapView, x: Float, y: Float): Boolean {
        val p = position ?: return false
        if (!visible || alphaValue == 0f) return false
        val d = icon
        val w = (d?.intrinsicWidth?.takeIf { it > 0 } ?: d?.bounds?.width() ?: 0).toFloat()
        val h = (d?.intrinsicHeight?.takeIf { it > 0 } ?: d?.bounds?.height() ?: 0).toFloat()
        val at = map.y().G(p, null)
        val left = at.x - w * anchorU
        val top = at.y - h * anchorV
        return x >= left && x <= left + w && y >= top && y <= top + h
    }

    internal fun click(map: MapView): Boolean = clickListener?.invoke(this, map) ?: false
}

/** A line through geo points, drawn with [o]'s paint. */
class k_2 : g_2() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    val points = ArrayList<rc.f_2>()

    fun r(color: Int) { paint.color = color }
    fun s(width: Float) { paint.strokeWidth = width }
    fun p(points: List<rc.f_2>) { this.points.clear(); this.points.addAll(points) }
    fun n(point: rc.f_2) { points.add(point) }
    fun o(): Paint = paint
}

/** Copyright notice overlay; keeps its pixel offset. */
class a_2(context: Context?) : g_2() {
    var offsetX = 0
        private set
    var offsetY = 0
        private set
    var alignRight = false
        private set

    /** Aligns the notice to the right edge. */
    fun k() { alignRight = true }
    fun j(x: Int, y: Int) { offsetX = x; offsetY = y }
}
