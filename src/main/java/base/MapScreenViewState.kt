/*
 * Provides the shared MapScreenView command set that concrete map view states inherit. Each method
 * records one command under its own method name, with one of three strategies. Skip commands reach
 * only currently attached views. Once commands wait for a view and are dropped after one delivery.
 * Tag commands keep just the newest call per method name and replay it on attach. The choice
 * therefore decides what a map that attaches late, or is recreated, will draw.
 */
package base

import android.location.Location
import app.osm.map.MapScreenView
import models.CustomMarkerModel
import model.Driver
import model.DriverMarker
import models.GpsPosition
import models.MapMarker
import models.PickupBubble
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy

/**
 * Skip: delivered only to views attached at call time and never kept, so markers added while no
 * map is attached are lost.
 */
internal val MvSkip = SkipStrategy::class
/**
 * OneExecutionStateStrategy keeps a command until it has been applied to a view once, then drops
 * it; with no view attached it runs on the next attach.
 */
internal val MvOnce = OneExecutionStateStrategy::class
/**
 * AddToEndSingleTag removes any kept command with the same tag and appends the new one. After
 * three zoomIn calls and one zoomOut, a late view gets zoomIn then zoomOut.
 */
internal val MvTag = moxy.viewstate.strategy.AddToEndSingleTagStrategy::class

/** The MapScreenView part of every map screen's view state, with the strategies MapScreenView names
 * (AddToEndSingle as the tag strategy keyed by the method name: Moxy's own compares command classes). */
abstract class MapScreenViewState<V : MapScreenView> : CommandViewState<V>(), MapScreenView {
    override fun removePickupBubble(pickupPointBubble: PickupBubble) = command("removePickupBubble", MvSkip) { it.removePickupBubble(pickupPointBubble) }
    override fun showGpsPositions(listGpsPosition: List<GpsPosition>, width: Float) = command("showGpsPositions", MvSkip) { it.showGpsPositions(listGpsPosition, width) }
    override fun clearMarkers() = command("clearMarkers", MvSkip) { it.clearMarkers() }
    override fun useFollowTiles() = command("useFollowTiles", MvSkip) { it.useFollowTiles() }
    override fun useDefaultTiles() = command("useDefaultTiles", MvSkip) { it.useDefaultTiles() }
    /**
     * Queued until a view is attached, unlike the Skip marker commands around it that a missing
     * view never receives.
     */
    override fun clearMap() = command("clearMap", MvOnce) { it.clearMap() }
    override fun removeMapOverlay() = command("removeMapOverlay", MvSkip) { it.removeMapOverlay() }
    override fun showPickupBubble(pickupPointBubble: PickupBubble) = command("showPickupBubble", MvSkip) { it.showPickupBubble(pickupPointBubble) }
    override fun setBearing(bearing: Float) = command("setBearing", MvSkip) { it.setBearing(bearing) }
    override fun removeMarker(marker: MapMarker) = command("removeMarker", MvSkip) { it.removeMarker(marker) }
    /**
     * Tag strategy: repeated zoomIn calls collapse to one replayed step, not one per call.
     */
    override fun zoomIn() = command("zoomIn", MvTag) { it.zoomIn() }
    override fun hideMarker(marker: MapMarker) = command("hideMarker", MvSkip) { it.hideMarker(marker) }
    override fun hideDriverMarker(marker: DriverMarker) = command("hideDriverMarker", MvOnce) { it.hideDriverMarker(marker) }
    /**
     * Delivered once, on the next attach if no map is attached yet.
     */
    override fun setCurrentLocation(currentLocation: Location) = command("setCurrentLocation", MvOnce) { it.setCurrentLocation(currentLocation) }
    override fun setClickableOverlayVisible(visible: Boolean) = command("setClickableOverlayVisible", MvTag) { it.setClickableOverlayVisible(visible) }
    /**
     * Skip: a route requested while no view is attached is not drawn later.
     */
    override fun drawRoute(pinLocation: Location, userLocation: Location, distance: Double) = command("drawRoute", MvSkip) { it.drawRoute(pinLocation, userLocation, distance) }
    /**
     * Once: a provider switch made before the view attaches still reaches it when it attaches.
     */
    override fun switchMapProvider(mapName: String) = command("switchMapProvider", MvOnce) { it.switchMapProvider(mapName) }
    override fun showDriverMarker(marker: DriverMarker) = command("showDriverMarker", MvOnce) { it.showDriverMarker(marker) }
    override fun showMarker(marker: MapMarker) = command("showMarker", MvSkip) { it.showMarker(marker) }
    override fun addMarker(marker: MapMarker) = command("addMarker", MvSkip) { it.addMarker(marker) }
    override fun zoomOut() = command("zoomOut", MvTag) { it.zoomOut() }
    /**
     * Only the newest location is kept for replay; each call drops the previous one.
     */
    override fun updateUserLocation(currentLocation: Location) = command("updateUserLocation", MvTag) { it.updateUserLocation(currentLocation) }
    override fun setMapInteractive(enabled: Boolean) = command("setMapInteractive", MvOnce) { it.setMapInteractive(enabled) }
    override fun addDriverMarker(marker: DriverMarker) = command("addDriverMarker", MvOnce) { it.addDriverMarker(marker) }
    override fun addPickupMarker(pickupPointMarker: MapMarker) = command("addPickupMarker", MvSkip) { it.addPickupMarker(pickupPointMarker) }
    override fun addCustomMarker(customMarkerModel: CustomMarkerModel) = command("addCustomMarker", MvSkip) { it.addCustomMarker(customMarkerModel) }
    /**
     * resetBottomPadding and setBottomPadding are separate Once commands, so both are delivered to
     * the next view in the order they were called.
     */
    override fun resetBottomPadding() = command("resetBottomPadding", MvOnce) { it.resetBottomPadding() }
    override fun removeDriverMarker(marker: DriverMarker) = command("removeDriverMarker", MvOnce) { it.removeDriverMarker(marker) }
    override fun addGpsPoint(index: Int, position: GpsPosition) = command("addGpsPoint", MvSkip) { it.addGpsPoint(index, position) }
    override fun removeCustomMarker(customMarkerModel: CustomMarkerModel) = command("removeCustomMarker", MvSkip) { it.removeCustomMarker(customMarkerModel) }
    override fun addDriverCar(driver: Driver, animate: Boolean) = command("addDriverCar", MvSkip) { it.addDriverCar(driver, animate) }
    override fun showLoadingOverlay() = command("showLoadingOverlay", MvSkip) { it.showLoadingOverlay() }
    /**
     * Its tag differs from updateUserLocation's, so a late view can get both, ordered by their
     * latest calls.
     */
    override fun removeUserLocation() = command("removeUserLocation", MvTag) { it.removeUserLocation() }
    override fun addTrackPoint(color: Int, width: Float, gpsPosition: GpsPosition) = command("addTrackPoint", MvSkip) { it.addTrackPoint(color, width, gpsPosition) }
    override fun hidePickupBubble(pickupPointBubble: PickupBubble) = command("hidePickupBubble", MvSkip) { it.hidePickupBubble(pickupPointBubble) }
    override fun onLocationUpdated(location: Location) = command("onLocationUpdated", MvOnce) { it.onLocationUpdated(location) }
    override fun showGpsPath(gpsPositionList: List<GpsPosition>, width: Float) = command("showGpsPath", MvSkip) { it.showGpsPath(gpsPositionList, width) }
    /**
     * Each padding call is queued separately rather than replacing the previous one.
     */
    override fun setBottomPadding(padding: Float) = command("setBottomPadding", MvOnce) { it.setBottomPadding(padding) }
    override fun onLocationChanged(location: Location) = command("onLocationChanged", MvOnce) { it.onLocationChanged(location) }
    override fun addPickupBubble(pickupPointBubble: PickupBubble) = command("addPickupBubble", MvSkip) { it.addPickupBubble(pickupPointBubble) }
}
