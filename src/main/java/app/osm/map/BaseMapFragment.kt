/*
 * Hosts one of two map fragments, chosen by provider name, in a map container. It places a
 * screen's own content layout in an overlay container. Almost every MapScreenView call is
 * forwarded to whichever map fragment currently sits in the map container. Calls made while none
 * is there are dropped, except that bearing, bottom padding and the last location are stored here
 * and pushed again by later calls. The content can be swapped for a no-service overlay fragment
 * and restored. The inflated view tree is built once and reused when the view is recreated.
 */
package app.osm.map

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import base.BaseFragment
import com.gartebex.client.millenium.R
import com.gartebex.ui.common.map.MapPresenter
import extensions.hide
import extensions.setVisible
import models.CustomMarkerModel
import model.Driver
import model.DriverMarker
import models.GpsPosition
import models.MapMarker
import models.PickupBubble
import overlay.NoServiceZoneOverlayFragment
import com.gartebex.ui.common.serviceNotSupported.ServiceNotSupportedHost

abstract class BaseMapFragment<V : MapScreenView, T : MapPresenter<V>>
  : BaseFragment(), MapScreenView, ServiceNotSupportedHost {

  /**
   * The first container holds the map fragment. The second holds the content layout and, while it
   * is shown, the no-service overlay fragment.
   */
  private val mapContainerId = R.id.fragmentBaseMapLayoutMapContainer
  private val overlayContainerId = R.id.fragmentBaseMapLayoutMapOverlayMapContainer

  /**
   * Lazy, so each map fragment is created once and the same instance is put back by later provider
   * switches.
   */
  private val googleFragment by lazy { GoogleMapFragment() }
  private val osmFragment    by lazy { OsmMapFragment() }
  /**
   * Empty at start, so the first switchMapProvider call always commits a transaction.
   */
  private var mapName        = ""
  private var bottomPadding  = 8.0f
  /**
   * Last bearing given to setBearing. onLocationUpdated and onLocationChanged reapply it before
   * forwarding each location.
   */
  private var rotation       = 0f
  private var lastLocation   : Location? = null
  /**
   * Kept across onDestroyView and onCreateView, so the layout and the content view are inflated
   * only once per fragment instance.
   */
  private var baseView       : View? = null
  private var contentView    : View? = null

  abstract fun createPresenter(): T

  /**
   * Looks up the map fragment at call time, so every forward below reaches the current provider.
   * It yields null before the first provider switch has run, or if the fragment there is not a
   * MapScreenView, and the forwarded call is then skipped.
   */
  private fun findMapFragment() = childFragmentManager.findFragmentById(mapContainerId) as? MapScreenView

  final override fun removePickupBubble(pickupPointBubble: PickupBubble) {
    findMapFragment()?.removePickupBubble(pickupPointBubble)
  }

  final override fun showGpsPositions(listGpsPosition: List<GpsPosition>, width: Float) {
    findMapFragment()?.showGpsPositions(listGpsPosition, width)
  }

  final override fun clearMarkers() {
    findMapFragment()?.clearMarkers()
  }

  final override fun useFollowTiles() {
    findMapFragment()?.useFollowTiles()
  }

  final override fun useDefaultTiles() {
    findMapFragment()?.useDefaultTiles()
  }

  final override fun clearMap() {
    findMapFragment()?.clearMap()
  }

  /**
   * Only the overlay fragment is removed. The content view was merely hidden, so making it visible
   * again restores the screen.
   */
  final override fun removeMapOverlay() {
    with (childFragmentManager) {
      findFragmentById(overlayContainerId)?.let {
        beginTransaction().remove(it).commit()
      }
    }

    contentView?.setVisible(true)
  }

  final override fun showPickupBubble(pickupPointBubble: PickupBubble) {
    findMapFragment()?.showPickupBubble(pickupPointBubble)
  }

  final override fun setBearing(bearing: Float) {
    rotation = bearing
    findMapFragment()?.setBearing(rotation)
  }

  final override fun removeMarker(marker: MapMarker) {
    findMapFragment()?.removeMarker(marker)
  }

  final override fun zoomIn() {
    findMapFragment()?.zoomIn()
  }

  final override fun hideMarker(marker: MapMarker) {
    findMapFragment()?.hideMarker(marker)
  }

  final override fun hideDriverMarker(marker: DriverMarker) {
    findMapFragment()?.hideDriverMarker(marker)
  }

  final override fun setCurrentLocation(currentLocation: Location) {
    // The location is kept even when no map fragment is attached, and later location callbacks
    // put the user-location marker there again.
    lastLocation = currentLocation
    findMapFragment()?.setCurrentLocation(currentLocation)
  }

  /**
   * requireView throws IllegalStateException outside the view's lifetime, so this may only run
   * while the view exists.
   */
  final override fun setClickableOverlayVisible(visible: Boolean) {
    if (visible) {
      requireView().findViewById<View>(R.id.fragmentBaseMapLayoutClickableOverlay).setVisible(true)
    } else {
      requireView().findViewById<View>(R.id.fragmentBaseMapLayoutClickableOverlay).hide()
    }
  }

  final override fun drawRoute(pinLocation: Location, userLocation: Location, distance: Double) {
    findMapFragment()?.drawRoute(pinLocation, userLocation, distance)
  }

  /**
   * Any name other than "google" selects the second map fragment. commit() only schedules the
   * replace, so calls made right after may still reach the previous fragment or none.
   */
  final override fun switchMapProvider(mapName: String) {
    if (this.mapName == mapName) {
      return
    }

    this.mapName = mapName

    val fragment = if (mapName == "google") googleFragment else osmFragment
    childFragmentManager.beginTransaction().replace(mapContainerId, fragment).commit()
  }

  final override fun showDriverMarker(marker: DriverMarker) {
    findMapFragment()?.showDriverMarker(marker)
  }

  final override fun showMarker(marker: MapMarker) {
    findMapFragment()?.showMarker(marker)
  }

  final override fun addMarker(marker: MapMarker) {
    findMapFragment()?.addMarker(marker)
  }

  final override fun zoomOut() {
    findMapFragment()?.zoomOut()
  }

  final override fun updateUserLocation(currentLocation: Location) {
    lastLocation = currentLocation
    findMapFragment()?.updateUserLocation(currentLocation)
  }

  final override fun setMapInteractive(enabled: Boolean) {
    findMapFragment()?.setMapInteractive(enabled)
  }

  final override fun addDriverMarker(marker: DriverMarker) {
    findMapFragment()?.addDriverMarker(marker)
  }

  final override fun addPickupMarker(pickupPointMarker: MapMarker) {
    findMapFragment()?.addPickupMarker(pickupPointMarker)
  }

  final override fun addCustomMarker(customMarkerModel: CustomMarkerModel) {
    findMapFragment()?.addCustomMarker(customMarkerModel)
  }

  final override fun resetBottomPadding() {
    // Reapplies the last value given to setBottomPadding, 8 if it was never called.
    setBottomPadding(bottomPadding)
  }

  final override fun removeDriverMarker(marker: DriverMarker) {
    findMapFragment()?.removeDriverMarker(marker)
  }

  final override fun addGpsPoint(index: Int, position: GpsPosition) {
    findMapFragment()?.addGpsPoint(index, position)
  }

  final override fun removeCustomMarker(customMarkerModel: CustomMarkerModel) {
    findMapFragment()?.removeCustomMarker(customMarkerModel)
  }

  /**
   * The car icon is rotated by the driver's bearing in degrees; for example, 90 turns it a quarter
   * turn clockwise. The marker is added to the map before the presenter from createPresenter moves
   * it (animate) or places it.
   */
  final override fun addDriverCar(driver: Driver, animate: Boolean) {
    val icon = BitmapFactory.decodeResource(resources, R.drawable.car_icon)
    val matrix = Matrix()
    matrix.postRotate(driver.bearing.toFloat())
    val rotatedBitmap = Bitmap.createBitmap(icon, 0, 0, icon.width, icon.height, matrix, true)

    val driverMarker = DriverMarker(rotatedBitmap, driver.id.toString(), driver.position, driver.bearing)
    addDriverMarker(driverMarker)
    if (animate) {
      createPresenter().moveDriver(driverMarker)
    } else {
      createPresenter().placeDriver(driverMarker)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    createPresenter().showHint(getString(R.string.point_to_maps))
  }

  final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // Inflation happens on the first call only; later calls return the same views, which
    // onDestroyView has detached from their old parent.
    if (baseView == null) {
      baseView = inflater.inflate(R.layout.fragment_base_map, container, false)
      val overlay = baseView?.findViewById<ViewGroup>(overlayContainerId)
      // layoutId supplies the screen-specific content. It is inflated with the overlay container
      // as parent for its layout params and then added to it.
      val content = inflater.inflate(layoutId, overlay, false)
      contentView = content
      overlay?.addView(content)
    }

    return baseView
  }

  override fun onDestroyView() {
    super.onDestroyView()

    // The inflated view is kept, so detach it from its old parent for reuse
    val vg = this.view?.parent as? ViewGroup
    // Without this, handing the same view back from onCreateView would make the new container's
    // addView throw IllegalStateException, because the view would still have a parent.
    vg?.removeView(this.view)
  }

  /** The no-service overlay's locate-me hands the current location here; the map shows it and moves there. */
  override fun getLocationListener(): ServiceNotSupportedHost.LocationListener = object : ServiceNotSupportedHost.LocationListener {
    // setCurrentLocation runs first, so lastLocation already holds this location when
    // onLocationChanged repositions the user marker.
    override fun onLocationReceived(location: Location) {
      setCurrentLocation(location)
      onLocationChanged(location)
    }
  }

  /**
   * Pairs with removeMapOverlay. The content view is only hidden because it is a plain child of
   * the overlay container, and replace swaps only fragments there.
   */
  override fun showLoadingOverlay() {
    val fragment = NoServiceZoneOverlayFragment()

    contentView?.hide()
    // The padding returns to 8 and is stored, so resetBottomPadding also uses 8 afterwards.
    setBottomPadding(8.0f)
    childFragmentManager.beginTransaction().replace(overlayContainerId, fragment).commit()
  }

  final override fun removeUserLocation() {
    findMapFragment()?.removeUserLocation()
  }

  final override fun addTrackPoint(@ColorInt color: Int, width: Float, gpsPosition: GpsPosition) {
    findMapFragment()?.addTrackPoint(color, width, gpsPosition)
  }

  final override fun hidePickupBubble(pickupPointBubble: PickupBubble) {
    findMapFragment()?.hidePickupBubble(pickupPointBubble)
  }

  final override fun onLocationUpdated(location: Location) {
    setBearing(rotation)
    findMapFragment()?.onLocationUpdated(location)
    // Puts the user-location marker at the stored lastLocation, not at the location just received.
    lastLocation?.let { findMapFragment()?.updateUserLocation(it) }
  }

  final override fun showGpsPath(gpsPositionList: List<GpsPosition>, width: Float) {
    findMapFragment()?.showGpsPath(gpsPositionList, width)
  }

  /**
   * The value is stored even when no map fragment is present, and resetBottomPadding relies on
   * that.
   */
  final override fun setBottomPadding(padding: Float) {
    bottomPadding = padding
    findMapFragment()?.setBottomPadding(padding)
  }

  final override fun onLocationChanged(location: Location) {
    setBearing(rotation)
    findMapFragment()?.onLocationChanged(location)
    // Same order as onLocationUpdated: bearing first, then the update, then the user-location marker.
    lastLocation?.let { findMapFragment()?.updateUserLocation(it) }
  }

  final override fun addPickupBubble(pickupPointBubble: PickupBubble) {
    findMapFragment()?.addPickupBubble(pickupPointBubble)
  }
}
