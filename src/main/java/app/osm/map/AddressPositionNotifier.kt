package app.osm.map

import com.gartebex.ui.common.map.MapPresenter
import models.GpsPosition
import tasks.Task

class AddressPositionNotifier(private val presenter: MapPresenter<*>,
                              private val addressPositions: List<GpsPosition>) : Task {
  override fun run() {
    addressPositions.forEachIndexed { i, position ->
      val view = presenter.viewState as MapScreenView
      // Points go out in list order with their index; viewState must implement MapScreenView or
      // the cast throws.
      view.addGpsPoint(i, position)
    }
  }
}
