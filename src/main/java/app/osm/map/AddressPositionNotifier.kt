package app.osm.map

import com.gartebex.ui.common.map.MapPresenter
import models.GpsPosition
import tasks.Task

class AddressPositionNotifier(private val presenter: MapPresenter<*>,
                              private val addressPositions: List<GpsPosition>) : Task {
  override fun run() {
    addressPositions.forEachIndexed { i, position ->
      // Points go out in list order with their index.
      presenter.viewState.addGpsPoint(i, position)
    }
  }
}
