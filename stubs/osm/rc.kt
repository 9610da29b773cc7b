// Stands in for osmdroid's org.osmdroid.util under shortened names: rc.f_2 GeoPoint, rc.a_2 BoundingBox, rc.p_2 TileSystem.
package rc

import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.min
import kotlin.math.sin

/** Geo point: b() = latitude, a() = longitude. */
data class f_2(private val latitude: Double, private val longitude: Double) {
    fun b(): Double = latitude
    fun a(): Double = longitude
}

/** Box given as north, east, south, west. a()/b() centre latitude/longitude, c() north, d() south, f() east, g() west. */
data class a_2(private val north: Double, private val east: Double, private val south: Double, private val west: Double) {
    fun a(): Double = (north + south) / 2
    fun b(): Double = (east + west) / 2
    fun c(): Double = north
    fun d(): Double = south
    fun f(): Double = east
    fun g(): Double = west
}

/** Web-Mercator arithmetic: a world [mapSize] pixels square at a zoom, tiles [tileSize] pixels wide. */
object p_2 {
    const val MAX_LAT = 85.05112877980659
    var tileSize = 256.0

    fun mapSize(zoom: Double): Double = tileSize * Math.pow(2.0, zoom)
    fun lonToX(lon: Double, size: Double): Double = (lon + 180.0) / 360.0 * size
    fun xToLon(x: Double, size: Double): Double = x / size * 360.0 - 180.0
    fun latToY(lat: Double, size: Double): Double {
        val s = sin(lat.coerceIn(-MAX_LAT, MAX_LAT) * PI / 180.0)
        return (0.5 - ln((1 + s) / (1 - s)) / (4 * PI)) * size
    }
    fun yToLat(y: Double, size: Double): Double = 90.0 - 360.0 * atan(exp(-(0.5 - y / size) * 2 * PI)) / PI

    /** Highest zoom at which [box] fits into [width] × [height] pixels. */
    @JvmStatic fun h(box: a_2, width: Int, height: Int): Double {
        val lonSpan = box.f() - box.g()
        val ySpan = latToY(box.d(), 1.0) - latToY(box.c(), 1.0)
        val zoomX = log2(width / tileSize * 360.0 / lonSpan)
        val zoomY = log2(height / tileSize / ySpan)
        return min(zoomX, zoomY)
    }
}
