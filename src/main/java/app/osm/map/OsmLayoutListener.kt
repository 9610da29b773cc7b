/*
 * A one-shot layout listener: once the map view exists, it unregisters itself, records the map's
 * size and zoom bounds, then tells the presenter the layout is ready. Until then it stays
 * registered.
 */
package app.osm.map

import android.view.ViewTreeObserver
import com.gartebex.client.millenium.R
import config.MapConstants
import org.osmdroid.views.MapView

class OsmLayoutListener(private val fragment: OsmMapFragment) : ViewTreeObserver.OnGlobalLayoutListener {
  override fun onGlobalLayout() {
    val mapView = fragment.view?.findViewById<MapView>(R.id.osmMapView)
    if (mapView != null) {
      if (mapView.viewTreeObserver != null)
        mapView.viewTreeObserver.removeOnGlobalLayoutListener(this)
      fragment.viewHeight = mapView.height
      fragment.viewWidth = mapView.width
      mapView.setMinZoomLevel(MapConstants.MIN_MAP_ZOOM)
      mapView.setMaxZoomLevel(MapConstants.MAX_MAP_ZOOM)
      fragment.presenter.onMapLayoutReady()
    }
  }
}
