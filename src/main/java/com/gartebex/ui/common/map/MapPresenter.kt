package com.gartebex.ui.common.map

import android.graphics.Color
import android.location.Location
import app.data.repository.DriverRepository
import app.osm.map.AddressPositionNotifier
import app.osm.map.MapScreenView
import customization.MapCustomizing
import bus.MapZoomEvent
import bus.RxBusCommon
import com.gartebex.client.millenium.R
import com.gartebex.ui.common.base.BasePresenter
import domain.LocationProvider
import domain.MapSettingsStore
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import model.DriverMarker
import model.MapBounds
import models.CustomMarkerModel
import models.GpsPosition
import models.MapMarker
import ru.terrakok.cicerone.Router
import timber.log.Timber

/**
 * Base of the map screens' presenters: picks the map engine, keeps what the map reports (zoom, camera,
 * pin, layout) and draws what the screen asks for once the map is laid out.
 */
abstract class MapPresenter<V : MapScreenView>(
    protected val rxBus: RxBusCommon,
    protected val locationProvider: LocationProvider,
    protected val driverRepository: DriverRepository,
    protected val mapSettings: MapSettingsStore,
    protected val router: Router
) : BasePresenter<V>() {

    private val drivers = HashMap<String, DriverMarker>()
    private var customizing: MapCustomizing? = null

    /** Text shown where no address is known yet (BaseMapFragment sends point_to_maps). */
    var hint = ""
        private set
    /** Zoom as a share of the map's maximum zoom (0..1). */
    protected var zoom = 0.0
    /** The camera centre, i.e. the position under the pin, once the map has reported it. */
    protected var center: Location? = null
    protected var bounds: MapBounds? = null
    protected var layoutReady = false
    /** True from the user's first drag until the camera is centred by the app again. */
    protected var movedByUser = false
    /** Pickup points a screen shows; a tap on one flies the camera to it. */
    protected val pickupPoints = ArrayList<MapMarker>()
    protected var selectedPickup: MapMarker? = null

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.switchMapProvider(mapSettings.mapProvider.ifBlank { "osm" })
        // Zoom buttons of the screen around the map (order processing): one step in or out, shown maps only.
        subscribeToEvent(rxBus, MapZoomEvent::class.java) {
            if (attachedViews.isEmpty()) return@subscribeToEvent
            if (it.zoomIn) viewState.zoomIn() else viewState.zoomOut()
        }
    }

    fun showHint(text: String) {
        hint = text
    }

    /** Draws a route, its points and the padding now if the map is laid out, else when it is. */
    protected fun setMapCustomizing(mapCustomizing: MapCustomizing) {
        customizing = mapCustomizing
        if (layoutReady) applyCustomizing(mapCustomizing)
    }

    private fun applyCustomizing(c: MapCustomizing) {
        viewState.setBottomPadding(c.mapBottomPadding)
        viewState.setMapInteractive(c.active)
        val route = c.route.orEmpty()
        val points = c.orders.orEmpty()
        if (route.isEmpty() && points.isEmpty()) return
        viewState.clearMap()
        if (route.isNotEmpty()) viewState.showGpsPositions(route, c.mapInitialZoom)
        AddressPositionNotifier(this, points).run()
        viewState.showGpsPath(route.ifEmpty { points }, c.mapInitialZoom)
        c.car?.let { viewState.addCustomMarker(CustomMarkerModel(R.drawable.car_icon, it)) }
    }

    open fun onMapLayoutReady() {
        layoutReady = true
        customizing?.let(::applyCustomizing)
    }

    open fun onZoomChanged(zoom: Double) {
        this.zoom = zoom
    }

    open fun onMapMoved() {}

    open fun onMapMovedByUser() {
        movedByUser = true
    }

    open fun onMapCentered() {
        movedByUser = false
    }

    open fun onCameraPositionChanged(center: Location, bounds: MapBounds?) {
        this.center = center
        this.bounds = bounds
    }

    open fun onVisibleAreaChanged(center: Location, bounds: MapBounds?) {
        this.bounds = bounds
    }

    /** Screen point (px) the pin's tip must sit on. */
    open fun onPinPositionChanged(x: Int, y: Int) {}

    open fun onPickupPointMarkerSelected(marker: MapMarker) {
        selectedPickup = marker
    }

    open fun onPickupPointMarkerClick(id: String) {
        pickupPoints.firstOrNull { it.id.toString() == id }?.let { viewState.addPickupMarker(it) }
    }

    /** A car already on the map moved: its old marker goes, the new one shows and its track grows. */
    fun moveDriver(marker: DriverMarker) {
        drivers.put(marker.id, marker)?.takeIf { it !== marker }?.let { viewState.removeDriverMarker(it) }
        viewState.showDriverMarker(marker)
        viewState.addTrackPoint(Color.GRAY, 4f, marker.position)
    }

    /** A car is placed where it is, without a track. */
    fun placeDriver(marker: DriverMarker) {
        drivers.put(marker.id, marker)?.takeIf { it !== marker }?.let { viewState.removeDriverMarker(it) }
        viewState.showDriverMarker(marker)
    }

    /** Current device location, or the service area's default start point. */
    protected fun startLocation(): Location = locationProvider.getCurrentLocation()
        ?: location(DEFAULT_LAT, DEFAULT_LON)

    /** Runs [source] off the main thread and hands its value to [onOk] on it; cleared with the presenter. */
    protected fun <T : Any> load(
        source: Single<T>,
        onError: (Throwable) -> Unit = { Timber.e(it) },
        onOk: (T) -> Unit
    ): Disposable = source.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(onOk, onError).also { disposables.add(it) }

    companion object {
        const val DEFAULT_LAT = 54.972315
        const val DEFAULT_LON = 73.382330

        fun location(lat: Double, lon: Double) = Location("map").apply { latitude = lat; longitude = lon }
        fun location(p: GpsPosition) = location(p.latitude, p.longitude)
    }
}
