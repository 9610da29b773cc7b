package app.osm.map

import android.location.Location
import androidx.annotation.ColorInt
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import models.CustomMarkerModel
import model.Driver
import model.DriverMarker
import models.GpsPosition
import models.MapMarker
import models.PickupBubble

/**
 * Declares the map screen's commands and, through Moxy state strategies, how each is kept while no
 * view is attached. The interface default, OneExecutionStateStrategy, delivers a command once,
 * waiting for a view if none is attached, and does not repeat it on reattach. SkipStrategy
 * commands are dropped when no view is attached. AddToEndSingleStrategy keeps only the latest call
 * of that method and replays it to each newly attached view.
 */
@StateStrategyType(OneExecutionStateStrategy::class)
interface MapScreenView : MvpView {
  /**
   * Drawing commands like this are lost if sent with no attached view and are never replayed.
   */
  @StateStrategyType(SkipStrategy::class)
  fun removePickupBubble(pickupPointBubble: PickupBubble)

  @StateStrategyType(SkipStrategy::class)
  fun showGpsPositions(listGpsPosition: List<GpsPosition>, width: Float)

  @StateStrategyType(SkipStrategy::class)
  fun clearMarkers()

  @StateStrategyType(SkipStrategy::class)
  fun useFollowTiles()

  @StateStrategyType(SkipStrategy::class)
  fun useDefaultTiles()

  /**
   * No annotation here, so the interface default applies: a clear sent while detached runs once
   * when a view attaches.
   */
  fun clearMap()

  @StateStrategyType(SkipStrategy::class)
  fun removeMapOverlay()

  @StateStrategyType(SkipStrategy::class)
  fun showPickupBubble(pickupPointBubble: PickupBubble)

  @StateStrategyType(SkipStrategy::class)
  fun setBearing(bearing: Float)

  @StateStrategyType(SkipStrategy::class)
  fun removeMarker(marker: MapMarker)

  /**
   * Only one zoomIn is stored, so a reattached view gets a single zoomIn replayed, not every one
   * sent before.
   */
  @StateStrategyType(AddToEndSingleStrategy::class)
  fun zoomIn()

  @StateStrategyType(SkipStrategy::class)
  fun hideMarker(marker: MapMarker)

  fun hideDriverMarker(marker: DriverMarker)

  fun setCurrentLocation(currentLocation: Location)

  /**
   * Only the latest visibility is kept, so a reattached view gets the last state back.
   */
  @StateStrategyType(AddToEndSingleStrategy::class)
  fun setClickableOverlayVisible(visible: Boolean)

  @StateStrategyType(SkipStrategy::class)
  fun drawRoute(pinLocation: Location, userLocation: Location, distance: Double)

  /**
   * Uses the default strategy, so a switch sent before attach is delivered once on attach.
   * BaseMapFragment ignores repeats of the same name.
   */
  fun switchMapProvider(mapName: String)

  fun showDriverMarker(marker: DriverMarker)

  @StateStrategyType(SkipStrategy::class)
  fun showMarker(marker: MapMarker)

  @StateStrategyType(SkipStrategy::class)
  fun addMarker(marker: MapMarker)

  @StateStrategyType(AddToEndSingleStrategy::class)
  fun zoomOut()

  /**
   * Only the last location is kept, so reattaching puts the user-location marker at the most recent one.
   */
  @StateStrategyType(AddToEndSingleStrategy::class)
  fun updateUserLocation(currentLocation: Location)

  fun setMapInteractive(enabled: Boolean)

  fun addDriverMarker(marker: DriverMarker)

  @StateStrategyType(SkipStrategy::class)
  fun addPickupMarker(pickupPointMarker: MapMarker)

  @StateStrategyType(SkipStrategy::class)
  fun addCustomMarker(customMarkerModel: CustomMarkerModel)

  fun resetBottomPadding()

  fun removeDriverMarker(marker: DriverMarker)

  @StateStrategyType(SkipStrategy::class)
  fun addGpsPoint(index: Int, position: GpsPosition)

  @StateStrategyType(SkipStrategy::class)
  fun removeCustomMarker(customMarkerModel: CustomMarkerModel)

  /**
   * Dropped when no view is attached, so no car is drawn for that driver later.
   */
  @StateStrategyType(SkipStrategy::class)
  fun addDriverCar(driver: Driver, animate: Boolean)

  @StateStrategyType(SkipStrategy::class)
  fun showLoadingOverlay()

  /**
   * Kept and replayed like updateUserLocation, so a reattached view also loses the user-location marker.
   */
  @StateStrategyType(AddToEndSingleStrategy::class)
  fun removeUserLocation()

  @StateStrategyType(SkipStrategy::class)
  fun addTrackPoint(@ColorInt color: Int, width: Float, gpsPosition: GpsPosition)

  @StateStrategyType(SkipStrategy::class)
  fun hidePickupBubble(pickupPointBubble: PickupBubble)

  @StateStrategyType(OneExecutionStateStrategy::class)
  fun onLocationUpdated(location: Location)

  @StateStrategyType(SkipStrategy::class)
  fun showGpsPath(gpsPositionList: List<GpsPosition>, width: Float)

  fun setBottomPadding(padding: Float)

  @StateStrategyType(OneExecutionStateStrategy::class)
  fun onLocationChanged(location: Location)

  @StateStrategyType(SkipStrategy::class)
  fun addPickupBubble(pickupPointBubble: PickupBubble)
}
