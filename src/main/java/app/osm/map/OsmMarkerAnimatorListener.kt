/*
 * Fades a marker with each animated Float value and invalidates the map view so the new alpha is
 * drawn; without a view, nothing is redrawn.
 */
package app.osm.map

import android.animation.ValueAnimator
import com.gartebex.client.millenium.R
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

class OsmMarkerAnimatorListener(private val marker: Marker, private val fragment: OsmMapFragment)
  : ValueAnimator.AnimatorUpdateListener {
  override fun onAnimationUpdate(animation: ValueAnimator) {
    marker.setAlpha(animation.animatedValue as Float)
    fragment.view?.findViewById<MapView>(R.id.osmMapView)?.invalidate()
  }
}
