package app.osm.map

import android.animation.ValueAnimator
import markers.FloatMarker

class MarkerAlphaListener(private val marker: FloatMarker) : ValueAnimator.AnimatorUpdateListener {
  override fun onAnimationUpdate(animation: ValueAnimator) {
    // The animator must give Float values or this cast throws.
    marker.setAlpha(animation.animatedValue as Float)
  }
}
