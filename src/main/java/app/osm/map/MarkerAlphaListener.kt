/*
 * Fades an osmdroid marker by copying each animated Float value into its alpha.
 */
package app.osm.map

import android.animation.ValueAnimator
import org.osmdroid.views.overlay.Marker

class MarkerAlphaListener(private val marker: Marker) : ValueAnimator.AnimatorUpdateListener {
  override fun onAnimationUpdate(animation: ValueAnimator) {
    marker.setAlpha(animation.animatedValue as Float)
  }
}
