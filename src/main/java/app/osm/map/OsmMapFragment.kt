/*
 * Shows and drives an osmdroid map for a presenter, which is fetched from the parent fragment
 * through createPresenter() on every access. Markers, bubbles and GPS points are kept in maps
 * keyed by id, so later hide, show and remove calls can find the same overlay objects. onResume
 * registers moveListener and a DelayedMapListener around cameraListener, and onPause removes both;
 * between those calls they report zoom, camera center, visible bounds and pin position to the
 * presenter. markerOffset, set through setBottomPadding, moves the computed pin center up from the
 * middle of the map. lastLocation and lastZoom live on the fragment, so onViewCreated can restore
 * the camera when the view is rebuilt.
 */
package app.osm.map

import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

import androidx.core.content.ContextCompat

import base.BaseFragment
import com.gartebex.ui.common.map.MapPresenter

import com.gartebex.client.millenium.BuildConfig
import com.gartebex.client.millenium.R

import maputils.NumberedMarkerBitmap
import maputils.PickupMarkerBitmap
import maputils.TileSources

import models.CustomMarkerModel
import model.Driver
import model.DriverMarker
import models.GpsPosition
import model.MapBounds
import models.MapMarker
import models.PickupBubble
import model.PolylineModel
import model.UserLocation

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType

import org.osmdroid.api.IMapController
import org.osmdroid.events.DelayedMapListener
import org.osmdroid.events.MapListener
import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent
import org.osmdroid.tileprovider.MapTileProviderBasic
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.CustomZoomButtonsController
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.CopyrightOverlay
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline

import overlay.UserLocationOverlay

import util.createBubbleBitmap
import util.decodeBitmap
import util.dpToPx
import util.pxToDp
import util.toGeoPoint

/**
 * Every map operation looks up R.id.osmMapView through findCachedViewById. Methods that use a safe
 * cast (as MapView?) do nothing without a view, while those with a plain cast need the view to
 * exist when they are called.
 */
open class OsmMapFragment : BaseFragment(), MapScreenView {

    companion object {
        const val MAP_FLAG = 0

        /** Puts the marker on the fragment's map; does nothing while the map has no view. */
        fun bindMarker(fragment: OsmMapFragment, osmMarker: marker.OsmMarker) {
            (fragment.findCachedViewById(R.id.osmMapView) as? MapView)?.apply { overlays.add(osmMarker.overlay); invalidate() }
        }
    }

    /**
     * Set only by setBearing and read only by drawRoute, which treats it as a dp scroll offset.
     */
    private var mapOffset = 0f
    /**
     * Bottom padding in dp from setBottomPadding; converted to px and subtracted from the map
     * height wherever the pin's vertical position is computed.
     */
    private var markerOffset = 0f
    /**
     * This class only reads viewHeight and viewWidth, in addPickupMarker and showGpsPath; both
     * stay 0 until something else assigns them.
     */
    internal var viewHeight: Int = 0
    internal var viewWidth: Int = 0

    /**
     * Assigned at the end of onViewCreated; drawRoute does nothing while it is null.
     */
    private var mapController: IMapController? = null
    private var copyrightOverlay: CopyrightOverlay? = null
    /**
     * Three states: null means no tile mode has been applied yet, so the first call to
     * useFollowTiles or useDefaultTiles always switches the provider.
     */
    private var followMode: Boolean? = null
    /**
     * Replaced by setCurrentLocation and set to null by clearMap and removeUserLocation;
     * updateUserLocation rebuilds it through setCurrentLocation whenever it is null.
     */
    private var userLocationOverlay: UserLocationOverlay? = null

    /**
     * Written by both listeners, onLocationChanged and drawRoute; onViewCreated reads these two
     * fields to put the camera back after the view is recreated.
     */
    private var lastZoom: Double? = null
    private var lastLocation: Location? = null
    /**
     * Set only by addPickupMarker before it starts its camera animation.
     */
    private var animating = false
    /**
     * One polyline shared by addDriverMarker and addTrackPoint; clearMarkers and clearMap reset it
     * to null, so the next caller builds a new one.
     */
    private var routeLine: Polyline? = null

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    override val layoutId = R.layout.fragment_osm

    /**
     * Keyed by DriverMarker.id; addCustomMarker and addGpsPoint also store entries here, keyed by
     * a position's toString().
     */
    private val driverMarkers = hashMapOf<String, Marker>()
    /**
     * Keyed by MapMarker.id. The entry outlives hideMarker, so showMarker can reuse the same
     * overlay.
     */
    private val pickupMarkers = hashMapOf<Long, Marker>()
    /**
     * Keyed by pickup point id, with a null id mapped to 0L, so all bubbles without an id share
     * one slot.
     */
    private val bubbleMarkers = hashMapOf<Long, Marker>()
    /**
     * Numbered point markers from addGpsPoint, kept so clearMarkers can take them off the map.
     */
    private val gpsMarkers = arrayListOf<Marker>()

    /**
     * A single animator runs from 1 to 0 for every bubble. removePickupBubble and showPickupBubble
     * cancel it.
     */
    private val bubbleAnimator = ValueAnimator.ofFloat(1f, 0f)

    /**
     * Resolved once, on first use. If the fragment has no context at that moment, Color.BLACK
     * stays for the rest of the fragment's life.
     */
    private val gpsLineColor by lazy {
        context?.let { ContextCompat.getColor(it, R.color.colorGrey) } ?: Color.BLACK
    }

    /**
     * Attached directly, so it runs on every zoom and scroll event, unlike cameraListener, which
     * is wrapped in a DelayedMapListener.
     */
    private val moveListener = object : MapListener {
        override fun onZoom(event: ZoomEvent): Boolean {
            lastZoom = event.zoomLevel
            // The presenter receives zoom as a fraction of maxZoomLevel, not as a raw level;
            // nothing is sent when the view is missing.
            zoomFraction(event.zoomLevel)?.let {
                presenter.onZoomChanged(it)
            }
            presenter.onMapMoved()
            // onMapMoved fires for every event. onMapMovedByUser fires only when
            // event.source.isAnimating is false.
            if (!event.source.isAnimating)
                presenter.onMapMovedByUser()
            return true
        }

        override fun onScroll(event: ScrollEvent): Boolean {
            presenter.onMapMoved()
            if (!event.source.isAnimating)
                presenter.onMapMovedByUser()
            return true
        }
    }

    /**
     * Runs through DelayedMapListener, which calls it only once map events pause, so the presenter
     * receives settled camera values instead of one update per gesture frame.
     */
    private val cameraListener = object : MapListener {
        override fun onZoom(event: ZoomEvent): Boolean {
            // When the view cannot be found, nothing is computed and false is returned.
            if (findCachedViewById(R.id.osmMapView) == null)
                return false
            val cameraFocus =
                computeCenterLocation()
            // Only onZoom records lastZoom. onScroll updates lastLocation alone.
            lastZoom = event.zoomLevel
            lastLocation = cameraFocus
            zoomFraction(event.zoomLevel)?.let { zoom ->
                presenter.onZoomChanged(zoom)
            }
            // Both calls get the same center and bounds; currentBoundingBox() can be null, and in
            // that case both receive null.
            presenter.onCameraPositionChanged(cameraFocus, currentBoundingBox())
            presenter.onVisibleAreaChanged(cameraFocus, currentBoundingBox())
            // Pin x is half the map width; pin y is computeCenterOffset(), so it matches the y
            // that computeCenterLocation used for cameraFocus.
            presenter.onPinPositionChanged(
                (findCachedViewById(R.id.osmMapView) as MapView).width / 2,
                computeCenterOffset()
            )
            return true
        }

        // Same reporting as onZoom, minus the zoom values, since a scroll leaves the zoom level
        // unchanged.
        override fun onScroll(event: ScrollEvent): Boolean {
            if (findCachedViewById(R.id.osmMapView) == null)
                return false
            val cameraFocus =
                computeCenterLocation()
            lastLocation = cameraFocus
            presenter.onCameraPositionChanged(cameraFocus, currentBoundingBox())
            presenter.onVisibleAreaChanged(cameraFocus, currentBoundingBox())
            presenter.onPinPositionChanged(
                (findCachedViewById(R.id.osmMapView) as MapView).width / 2,
                computeCenterOffset()
            )
            return true
        }
    }

    /**
     * onResume registers this instance and moveListener, and onPause passes the same two
     * instances to removeMapListener().
     */
    private val delayedCameraListener = DelayedMapListener(cameraListener)

    /**
     * The parent must be a BaseMapFragment or the cast throws. Every use of presenter calls
     * createPresenter() again rather than caching its result.
     */
    internal val presenter: MapPresenter<*>
        get() = (parentFragment as BaseMapFragment<*, *>).createPresenter()

    /**
     * Null when the map view is not found. Example: zoomLevel 12 with maxZoomLevel 20 gives 0.6.
     */
    private fun zoomFraction(zoomLevel: Double): Double? =
        (findCachedViewById(R.id.osmMapView) as MapView?)?.let { zoomLevel / it.maxZoomLevel }

    /**
     * A null pickup point id is read as 0L, the same key that addPickupBubble uses for such
     * bubbles.
     */
    override fun removePickupBubble(pickupPointBubble: PickupBubble) {
        val id = pickupPointBubble.pickupPoint.id ?: 0L
        bubbleMarkers[id]?.let { marker ->
            bubbleAnimator.cancel()
            (findCachedViewById(R.id.osmMapView) as MapView).overlays.remove(marker)
        }
        // The key is removed even when no bubble was stored, so the call is harmless for unknown
        // ids.
        bubbleMarkers.remove(id)
    }

    /**
     * The width argument is in dp and is converted here. The polyline is not stored, so
     * clearMarkers leaves it alone; only clearMap's overlays.clear() removes it.
     */
    override fun showGpsPositions(listGpsPosition: List<GpsPosition>, width: Float) {
        val polyline = PolylineModel(
            gpsLineColor, dpToPx(resources, width).toFloat(), listGpsPosition
        )
        (findCachedViewById(R.id.osmMapView) as MapView?)?.let { map ->
            val overlays = map.overlays
            val line = Polyline()
            line.setColor(polyline.color)
            line.setWidth(polyline.width)
            line.setPoints(polyline.positions.map { toGeoPoint(it) })
            line.outlinePaint.strokeJoin = Paint.Join.ROUND
            line.outlinePaint.strokeCap = Paint.Cap.ROUND
            overlays.add(line)
            map.invalidate()
        }
    }

    /**
     * Everything here depends on routeLine. When routeLine is already null (for example after
     * clearMap), gpsMarkers keeps its entries and nothing is removed.
     */
    override fun clearMarkers() {
        if (routeLine != null) {
            (findCachedViewById(R.id.osmMapView) as MapView?)?.overlays?.remove(routeLine)
            gpsMarkers.forEach {
                (findCachedViewById(R.id.osmMapView) as MapView).overlays.remove(it)
            }
            gpsMarkers.clear()
            routeLine = null
        }
    }

    override fun useFollowTiles() {
        // Equivalent to followMode != true: the provider is replaced only when the mode actually
        // changes or was never set.
        if (followMode == false || followMode == null) {
            followMode = true
            val map = findCachedViewById(R.id.osmMapView) as MapView
            // When TileSources returns null, the current tile provider stays, but followMode still
            // records the new mode, so a repeat call will not retry.
            val tileSource = TileSources.forMode(followMode)
            if (tileSource != null) {
                map.setTileProvider(MapTileProviderBasic(context, tileSource))
            }
        }
    }

    /**
     * Mirror of useFollowTiles for followMode false; it also switches on the first call, when
     * followMode is still null.
     */
    override fun useDefaultTiles() {
        if (followMode == true || followMode == null) {
            followMode = false
            val map = findCachedViewById(R.id.osmMapView) as MapView
            val tileSource = TileSources.forMode(followMode)
            if (tileSource != null) {
                map.setTileProvider(MapTileProviderBasic(context, tileSource))
            }
        }
    }

    /**
     * Dropping these references makes the next setCurrentLocation, addDriverMarker or addTrackPoint
     * create fresh ones. The marker maps and gpsMarkers keep their entries.
     */
    override fun clearMap() {
        (findCachedViewById(R.id.osmMapView) as MapView?)?.let { map ->
            userLocationOverlay = null
            routeLine = null
            map.overlays.clear()
            map.invalidate()
        }
    }

    /**
     * Cancelling first stops a fade started by hidePickupBubble from running on after the bubble
     * is shown; ids with no stored bubble are ignored.
     */
    override fun showPickupBubble(pickupPointBubble: PickupBubble) {
        val id = pickupPointBubble.pickupPoint.id ?: 0L
        bubbleMarkers[id]?.let { marker ->
            bubbleAnimator.cancel()
            marker.setVisible(true)
        }
    }

    /**
     * Cached views belong to the destroyed view hierarchy; clearing the cache makes the next
     * lookup find the new view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Only stores the value; it takes effect the next time drawRoute computes its scroll offset.
     */
    override fun setBearing(bearing: Float) {
        mapOffset = bearing
    }

    /**
     * The overlay leaves the map and the key is dropped, so showMarker later builds a fresh marker
     * through addMarker.
     */
    override fun removeMarker(marker: MapMarker) {
        val overlay = pickupMarkers[marker.id]
        if (overlay != null)
            (findCachedViewById(R.id.osmMapView) as MapView).overlays.remove(overlay)
        pickupMarkers.remove(marker.id)
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    /** Looks the view up once and keeps it until the view cache is cleared. */
    fun findCachedViewById(id: Int): View? {
        // A null result is not cached, so a lookup made before the view exists is retried on the
        // next call.
        var cachedView = viewCache[id]
        if (cachedView == null) {
            cachedView = view?.findViewById<View>(id) ?: return null
            viewCache[id] = cachedView
        }
        return cachedView
    }

    /**
     * setMapInteractive, showLoadingOverlay, removeMapOverlay, setClickableOverlayVisible and the
     * other empty overrides do nothing on this map. The Moxy strategies control how commands are
     * replayed: AddToEndSingleStrategy keeps only the latest call, and SkipStrategy keeps none.
     */
    @StateStrategyType(AddToEndSingleStrategy::class)
    override fun setMapInteractive(enabled: Boolean) {
    }

    @StateStrategyType(SkipStrategy::class)
    override fun showLoadingOverlay() {
    }

    override fun removeMapOverlay() {
    }

    override fun setClickableOverlayVisible(visible: Boolean) {
    }

    override fun zoomIn() {
        val maxZoom = (findCachedViewById(R.id.osmMapView) as MapView).maxZoomLevel
        val targetZoom = (findCachedViewById(R.id.osmMapView) as MapView).zoomLevelDouble + 1f

        // One level above the current zoom, capped at maxZoomLevel. Example: zoomLevelDouble 18.5
        // and maxZoomLevel 19 give 19.
        val finalZoom = maxZoom.takeIf { targetZoom > it } ?: targetZoom
        (findCachedViewById(R.id.osmMapView) as MapView).controller.setZoom(finalZoom)
    }

    @StateStrategyType(SkipStrategy::class)
    override fun resetBottomPadding() {
    }

    /**
     * Only hides the overlay; it stays in pickupMarkers and in the overlay list.
     */
    override fun hideMarker(marker: MapMarker) {
        pickupMarkers[marker.id]?.setVisible(false)
    }

    override fun hideDriverMarker(marker: DriverMarker) {
        driverMarkers[marker.id]?.setVisible(false)
    }

    override fun switchMapProvider(mapName: String) {
    }

    /**
     * Centers the map on location at BuildConfig.DEFAULT_OSM_MAP_ZOOM and feeds the result through
     * cameraListener. Nothing happens without a map view.
     */
    override fun onLocationChanged(location: Location) {
        (findCachedViewById(R.id.osmMapView) as MapView?)?.let { map ->
            lastLocation = location
            val defaultZoom = BuildConfig.DEFAULT_OSM_MAP_ZOOM
            lastZoom = defaultZoom
            zoomFraction(defaultZoom)?.let { zoom ->
                presenter.onZoomChanged(zoom)
            }

            val point = map.projection.toPixels(
                GeoPoint(
                    location.latitude,
                    location.longitude,
                ), null
            )

            val targetX = point.x
            val targetY = point.y
            val markerOffsetPx = dpToPx(map.resources, markerOffset)
            // offset works out to about half the marker offset in px. Example: height 1000 and
            // markerOffsetPx 100 give centerOffset 400 and offset 450 − 400 = 50, so
            // setExpectedCenter gets −50.
            val centerOffset = map.height / 2 - markerOffsetPx
            val offset = (map.height - markerOffsetPx) / 2 - centerOffset

            // Projecting to pixels and back with the same x and y yields the location's own point;
            // zoom is set before center, so the center applies at the default zoom.
            val moveTo = map.projection.fromPixels(targetX, targetY)
            map.controller.setZoom(defaultZoom)
            map.controller.setCenter(moveTo)
            map.setExpectedCenter(moveTo, 0, -offset.toLong())

            presenter.onMapCentered()

            // A programmatic move is fed straight into cameraListener.onZoom(). This way the presenter
            // gets the new camera position, bounds and pin position just as it does after a
            // gesture.
            cameraListener.onZoom(ZoomEvent(map, map.zoomLevelDouble))
        }
    }

    /**
     * Same handling as a location change: the camera re-centers and the default zoom is applied
     * again.
     */
    override fun onLocationUpdated(location: Location) {
        onLocationChanged(location)
    }

    /**
     * Without a context nothing happens. Otherwise the new overlay is stored before
     * updateUserLocation runs, so that call takes its else branch and the two methods call each
     * other only once.
     */
    override fun setCurrentLocation(currentLocation: Location) {
        context?.let { context ->
            userLocationOverlay = UserLocationOverlay(
                context,
                UserLocation(currentLocation)
            )
            updateUserLocation(currentLocation)
        }
    }

    override fun updateUserLocation(currentLocation: Location) {
        val overlay = userLocationOverlay
        if (overlay == null) setCurrentLocation(currentLocation)
        else {
            (findCachedViewById(R.id.osmMapView) as MapView).overlays.remove(overlay)
            overlay.setAccuracy(currentLocation.accuracy.toInt())
            overlay.setPosition(
                GeoPoint(
                    currentLocation.latitude,
                    currentLocation.longitude
                )
            )
            (findCachedViewById(R.id.osmMapView) as MapView).overlays.add(overlay)
        }
    }

    /**
     * The marker id is position.toString(), so removeCustomMarker can build the same key from the
     * same model.
     */
    override fun addCustomMarker(customMarkerModel: CustomMarkerModel) {
        addDriverMarker(
            DriverMarker(
                decodeBitmap(resources, customMarkerModel.iconRes),
                customMarkerModel.position.toString(), customMarkerModel.position
            )
        )
    }

    /**
     * Hides rather than removes: the marker stays in driverMarkers and in the overlays. The bitmap
     * is decoded only to build the lookup key.
     */
    override fun removeCustomMarker(customMarkerModel: CustomMarkerModel) {
        hideDriverMarker(
            DriverMarker(
                decodeBitmap(resources, customMarkerModel.iconRes),
                customMarkerModel.position.toString(), customMarkerModel.position
            )
        )
    }

    /**
     * Animates the camera so the selected marker ends up above the center by half the marker
     * offset, then tells the presenter which marker was chosen.
     */
    override fun addPickupMarker(pickupPointMarker: MapMarker) {
        (findCachedViewById(R.id.osmMapView) as MapView?)?.let { map ->
            val point = map.projection.toPixels(
                pickupPointMarker.gpsPosition?.let {
                    toGeoPoint(it)
                },
                null
            )
            val targetX = point.x
            val targetY = point.y
            val markerOffsetPx = dpToPx(resources, markerOffset)
            val offset = viewHeight / 2 - markerOffsetPx
            // shift is about half of markerOffsetPx. Example: viewHeight 1000 and markerOffsetPx
            // 100 give offset 400 and shift 450 − 400 = 50, so the camera aims 50 px below the
            // marker and the marker sits 50 px above center.
            val shift = (viewHeight - markerOffsetPx) / 2 - offset
            val moveTo = map.projection.fromPixels(targetX, targetY + shift)

            presenter.onPickupPointMarkerSelected(pickupPointMarker)
            // Only onMapTouch resets this flag, on the first ACTION_MOVE. It then calls
            // controller.stopPanning() and reports onMapMovedByUser.
            animating = true
            // The animation keeps the current zoom and lasts 400 ms; a drag during it ends it
            // early through onMapTouch.
            map.controller.animateTo(
                moveTo,
                map.zoomLevelDouble,
                400L,
                null,
                null
            )
        }
    }

    /**
     * Without a view or a gpsPosition nothing is added. A marker already stored under this id is
     * replaced in pickupMarkers by the new one.
     */
    override fun addMarker(pickupPointMarker: MapMarker) {
        val map = findCachedViewById(R.id.osmMapView) as MapView? ?: return
        // No marker is created until repository is non-null.
        if (map.repository == null) return
        val position = pickupPointMarker.gpsPosition ?: return
        val marker = try {
            Marker(map).apply {
                setId(pickupPointMarker.id.toString())
                setPosition(GeoPoint(position.latitude, position.longitude))
                setDefaultIcon()
                setIcon(
                    BitmapDrawable(
                        resources,
                        PickupMarkerBitmap.create(
                            map.context,
                            pickupPointMarker.title,
                            pickupPointMarker.type
                        )
                    )
                )
                setTitle(pickupPointMarker.id.toString())
                // Returning true consumes the click. The presenter gets the marker's id string,
                // and a null id is sent as an empty string.
                setOnMarkerClickListener { clicked, _ ->
                    presenter.onPickupPointMarkerClick(clicked.id ?: "")
                    true
                }
                // The icon is centered horizontally, with the position 40% of the way down from
                // its top edge.
                setAnchor(0.5f, 0.4f)
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
            map.invalidate()
            return
        }
        pickupMarkers[pickupPointMarker.id] = marker
        map.overlays.add(marker)
        map.invalidate()
    }

    override fun showMarker(marker: MapMarker) {
        pickupMarkers[marker.id]?.let { overlay ->
            overlay.setVisible(true)
        }
        // Also true when no marker exists for this id (contains(null)). In that case addMarker
        // builds and adds a new one.
        if (!(findCachedViewById(R.id.osmMapView) as MapView).overlays.contains(pickupMarkers[marker.id]))
            addMarker(marker)
    }

    /**
     * Only affects markers that already exist; an unknown id is ignored and no marker is created.
     */
    override fun showDriverMarker(marker: DriverMarker) {
        driverMarkers[marker.id]?.let { overlay ->
            overlay.setVisible(true)
        }
    }

    /**
     * The key is dropped even when no overlay existed; the final invalidate uses a safe cast, so
     * it is skipped without a view.
     */
    override fun removeDriverMarker(marker: DriverMarker) {
        val overlay = driverMarkers[marker.id]
        if (overlay != null)
            (findCachedViewById(R.id.osmMapView) as MapView).overlays.remove(overlay)
        driverMarkers.remove(marker.id)
        (findCachedViewById(R.id.osmMapView) as MapView?)?.invalidate()
    }

    /**
     * Besides adding the marker, this creates routeLine if needed: grey (black without a context),
     * 4 dp wide. It starts with no points, and only addTrackPoint adds any.
     */
    override fun addDriverMarker(marker: DriverMarker) {
        val map = findCachedViewById(R.id.osmMapView) as MapView? ?: return
        if (map.repository == null) return

        // The first of addDriverMarker and addTrackPoint to run decides routeLine's color and width.
        // The other reuses that line.
        if (routeLine == null) {
            val line = Polyline()
            line.setColor(context?.let { ContextCompat.getColor(it, R.color.colorGrey) } ?: Color.BLACK)
            line.setWidth(dpToPx(resources, 4f).toFloat())
            line.outlinePaint.strokeJoin = Paint.Join.ROUND
            line.outlinePaint.strokeCap = Paint.Cap.ROUND
            routeLine = line
            map.overlays.add(routeLine)
        }

        val driverOverlay = try {
            Marker(map).apply {
                setId(marker.id)
                setPosition(GeoPoint(marker.position.latitude, marker.position.longitude))
                setAnchor(marker.anchorX, marker.anchorY)
                setDefaultIcon()
                setIcon(BitmapDrawable(resources, marker.bitmap))
                // The click is consumed with no action, so tapping a driver marker does nothing.
                setOnMarkerClickListener { _, _ -> true }
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
            return
        }

        driverMarkers[marker.id] = driverOverlay
        map.overlays.add(driverOverlay)
        map.invalidate()
    }

    @StateStrategyType(SkipStrategy::class)
    override fun addDriverCar(driver: Driver, animate: Boolean) {
    }

    /**
     * Numbered markers are 16 dp images whose id is position.toString(). The return inside let
     * leaves addGpsPoint when repository is null.
     */
    override fun addGpsPoint(index: Int, position: GpsPosition) {
        // Labels count from 1 (index 0 shows "1").
        val marker = DriverMarker(
            NumberedMarkerBitmap.create(
                context,
                dpToPx(resources, 16f),
                (index + 1).toString()
            ),
            position.toString(), position
        )
        (findCachedViewById(R.id.osmMapView) as MapView?)?.let { map ->
            if (map.repository == null) return
            val pointOverlay = Marker(map).apply {
                setId(marker.id)
                setPosition(GeoPoint(marker.position.latitude, marker.position.longitude))
                setAnchor(marker.anchorX, marker.anchorY)
                setDefaultIcon()
                setIcon(
                    BitmapDrawable(
                        resources, marker.bitmap
                    )
                )
                setOnMarkerClickListener { _, _ -> true }
            }
            gpsMarkers.add(pointOverlay)
            map.overlays.add(pointOverlay)
            // The marker is kept in both gpsMarkers and driverMarkers, keyed by
            // position.toString().
            driverMarkers[marker.id] = pointOverlay
            map.invalidate()
        }
    }

    /**
     * Fits the whole path on screen. With an empty list the four bounds keep their starting
     * values.
     */
    override fun showGpsPath(gpsPositionList: List<GpsPosition>, width: Float) {
        val points = gpsPositionList.map { GeoPoint(it.latitude, it.longitude) }
        // Bounding box around all points: north/east start at the lowest value, south/west at the highest.
        var north = -Double.MAX_VALUE
        var east = -Double.MAX_VALUE
        var south = Double.MAX_VALUE
        var west = Double.MAX_VALUE
        for (geoPoint in points) {
            val latitude = geoPoint.latitude
            val longitude = geoPoint.longitude
            south = Math.min(south, latitude)
            west = Math.min(west, longitude)
            north = Math.max(north, latitude)
            east = Math.max(east, longitude)
        }
        val bounds = BoundingBox(north, east, south, west)
        // width is in dp; its px value shrinks the height used for fitting and moves the first
        // scroll.
        val lineWidth = dpToPx(resources, width)
        (findCachedViewById(R.id.osmMapView) as MapView?)?.let { map ->
            val halfHeight = viewHeight / 2
            // Example: viewHeight 1000 and lineWidth 10 px give halfHeight 500, verticalShift −490 and
            // fitHeight 990. The three scrollBy calls below then pass −490, 250 and −2 × 8 dp (−48 px at
            // 3× density) as their second argument.
            val verticalShift = lineWidth - halfHeight
            val fitHeight = viewHeight - lineWidth

            // The zoom at which bounds fit into viewWidth by fitHeight pixels.
            var zoom = MapView.getTileSystem().getBoundingBoxZoom(bounds, viewWidth, fitHeight)
            if (zoom.isNaN()) zoom = BuildConfig.MAX_ZOOM_LEVEL_OSM
            // Each comparison with NaN is false, so these negated checks would let NaN through.
            // The NaN replacement on the line above keeps NaN out of setZoom(). MAX_ZOOM_LEVEL_OSM
            // passes the check as long as MIN_ZOOM_LEVEL_OSM is not above it.
            if (!(zoom < BuildConfig.MIN_ZOOM_LEVEL_OSM) && !(zoom > BuildConfig.MAX_ZOOM_LEVEL_OSM)) {
                // Backing off 0.8 of a level leaves a margin around the path. In the worked
                // example the three scrolls add up to −490 + 250 − 48 = −288 px.
                map.controller.setZoom(zoom - 0.8f)
                map.controller.setCenter(GeoPoint(bounds.centerLatitude, bounds.centerLongitude))
                map.controller.scrollBy(0, verticalShift)
                map.controller.scrollBy(0, halfHeight / 2)
                map.controller.scrollBy(0, dpToPx(resources, 8f) * -2)
            } else {
                val center = GeoPoint(bounds.centerLatitude, bounds.centerLongitude)
                onLocationChanged(Location("Location").apply {
                    latitude = center.latitude
                    longitude = center.longitude
                })
            }
            map.invalidate()
        }
    }

    /**
     * color and width matter only when routeLine is created here; later calls, or a line made
     * first by addDriverMarker, keep the existing style. width is passed to setWidth without dp
     * conversion.
     */
    override fun addTrackPoint(
        color: Int,
        width: Float,
        gpsPosition: GpsPosition
    ) {
        (findCachedViewById(R.id.osmMapView) as MapView?)?.let { map ->
            if (routeLine == null) {
                val line = Polyline()
                line.setColor(color)
                line.setWidth(width)
                line.outlinePaint.strokeJoin = Paint.Join.ROUND
                line.outlinePaint.strokeCap = Paint.Cap.ROUND
                routeLine = line
                map.overlays.add(routeLine)
            }

            routeLine?.addPoint(toGeoPoint(gpsPosition))
            map.invalidate()
        }
    }

    /**
     * Needs mapController, which exists only after onViewCreated. It centers on pinLocation, zooms
     * according to routeDuration, then scrolls by an offset derived from mapOffset.
     */
    override fun drawRoute(
        pinLocation: Location, userLocation: Location, routeDuration: Double
    ) {
        mapController?.run {
            lastLocation = pinLocation
            val defaultZoom = BuildConfig.DEFAULT_OSM_MAP_ZOOM
            lastZoom = defaultZoom
            zoomFraction(defaultZoom)?.let { zoom ->
                presenter.onZoomChanged(zoom)
            }
            setZoom(defaultZoom)
            setCenter(
                GeoPoint(
                    pinLocation.latitude,
                    pinLocation.longitude,
                )
            )
            // Zoom is (maxZoomLevel − minZoomLevel) × routeDuration × 1.4, clamped to the range
            // minZoomLevel..maxZoomLevel. Example: maxZoomLevel 19, minZoomLevel 2, routeDuration 0.5
            // gives 8.5 × 1.4 = 11.9. This value replaces the setZoom(defaultZoom) zoom applied above; when the
            // map view is missing, only setZoom(defaultZoom) stays.
            val zoom = (findCachedViewById(R.id.osmMapView) as MapView?)?.run {
                (maxZoomLevel - minZoomLevel) * routeDuration
            }?.let { zoomFactor ->
                (zoomFactor * 1.4).let { zoom ->
                    (findCachedViewById(R.id.osmMapView) as MapView?)?.let { map ->
                        if (zoom < map.minZoomLevel) map.minZoomLevel else if (zoom > map.maxZoomLevel) map.maxZoomLevel else zoom
                    }
                }
            }
            zoom?.let {
                setZoom(it)
            }

            // Example with a half height of 200 dp: mapOffset 80 gives bubbleOffset 200 − 160 = 40
            // and offset 40; mapOffset 50 gives bubbleOffset 100 and offset −50, so the fallback
            // uses 50.
            val bubbleOffset = if (mapOffset != 0f)
                pxToDp(resources, (findCachedViewById(R.id.osmMapView) as MapView).height / 2) - mapOffset * 2
            else 0f

            val offset = (mapOffset - bubbleOffset).let {
                if (it > 0) it else mapOffset
            }

            (findCachedViewById(R.id.osmMapView) as MapView).controller
                .scrollBy(dpToPx(resources, 0f), dpToPx(resources, offset))
            // The presenter is told the map is centered only after the final scroll.
            presenter.onMapCentered()
        }
    }

    override fun setBottomPadding(padding: Float) {
        markerOffset = padding
        (findCachedViewById(R.id.osmMapView) as MapView).overlays.remove(copyrightOverlay)
        // copyrightOverlay is created once and only moved afterwards. On the first call, the remove
        // above receives null.
        val existing = copyrightOverlay
        if (existing != null) {
            existing.setOffset(dpToPx(resources, 8f), dpToPx(resources, padding))
        } else {
            val created = CopyrightOverlay(context)
            created.setAlignRight(true)
            created.setOffset(dpToPx(resources, 8f), dpToPx(resources, padding))
            copyrightOverlay = created
        }
        (findCachedViewById(R.id.osmMapView) as MapView).overlays.add(copyrightOverlay)
        (findCachedViewById(R.id.osmMapView) as MapView).invalidate()
    }

    /**
     * Pin y in px. Example: height 1000 and markerOffset 20 dp at 3× density (60 px) give (1000 −
     * 60) / 2 = 470, which is 30 px above the middle.
     */
    private fun computeCenterOffset() =
        ((findCachedViewById(R.id.osmMapView) as MapView).height - dpToPx(resources, markerOffset)) / 2

    /**
     * The x comes from projecting projection.currentCenter. The y is the same value as
     * computeCenterOffset, so the reported location matches the pin position sent to the presenter.
     */
    private fun computeCenterLocation(): Location {
        val map = findCachedViewById(R.id.osmMapView) as MapView
        val x = map.projection.toPixels(map.projection.currentCenter, null).x
        val centerY = (map.height - dpToPx(map.resources, markerOffset)) / 2
        val center = map.projection.fromPixels(x, centerY)
        return Location("Location").apply {
            latitude = center.latitude
            longitude = center.longitude
        }
    }

    /**
     * Null without a view; the projection's box is copied into MapBounds in north, east, south,
     * west order.
     */
    private fun currentBoundingBox() = (findCachedViewById(R.id.osmMapView) as MapView?)?.projection
        ?.boundingBox?.run {
            MapBounds(latNorth, lonEast, latSouth, lonWest)
        }

    override fun zoomOut() {
        val min = (findCachedViewById(R.id.osmMapView) as MapView).minZoomLevel
        val targetZoom = (findCachedViewById(R.id.osmMapView) as MapView).zoomLevelDouble - 1f
        // One level below the current zoom, never below minZoomLevel. Example: zoomLevelDouble 2.5
        // and minZoomLevel 2 give 2.
        val finalZoom = min.takeIf { (targetZoom < it) } ?: targetZoom
        (findCachedViewById(R.id.osmMapView) as MapView).controller.setZoom(finalZoom)
    }

    /**
     * Afterwards updateUserLocation finds no overlay and builds a new one through
     * setCurrentLocation.
     */
    override fun removeUserLocation() {
        if (userLocationOverlay != null) {
            (findCachedViewById(R.id.osmMapView) as MapView).overlays.remove(userLocationOverlay)
            userLocationOverlay = null
        }
    }

    /**
     * Acts only on the first ACTION_MOVE during an addPickupMarker animation: the drag stops the
     * pan, and the presenter hears onMapMovedByUser once per animation.
     */
    private fun onMapTouch(map: MapView, event: MotionEvent) {
        if (event.action == MotionEvent.ACTION_MOVE && animating) {
            animating = false
            map.controller.stopPanning()
            presenter.onMapMovedByUser()
        }
    }

    /**
     * Pan mode applies while the fragment is resumed, and onPause switches back to resize.
     * Listeners are added on every resume, so they depend on the matching removal in onPause.
     */
    override fun onResume() {
        super.onResume()
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        (findCachedViewById(R.id.osmMapView) as MapView).addMapListener(moveListener)
        (findCachedViewById(R.id.osmMapView) as MapView).addMapListener(delayedCameraListener)
    }

    override fun onPause() {
        super.onPause()
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        (findCachedViewById(R.id.osmMapView) as MapView).removeMapListener(moveListener)
        (findCachedViewById(R.id.osmMapView) as MapView).removeMapListener(delayedCameraListener)
    }

    /**
     * Fades the stored bubble over 300 ms. Because the listener list is replaced, starting a fade
     * for a second bubble drops the first bubble's listener, and only the newest bubble keeps
     * animating.
     */
    override fun hidePickupBubble(pickupPointBubble: PickupBubble) {
        val id = pickupPointBubble.pickupPoint.id ?: 0L
        bubbleMarkers[id]?.let { marker ->
            bubbleAnimator.duration = 300L
            bubbleAnimator.removeAllUpdateListeners()
            bubbleAnimator.addUpdateListener(
                OsmMarkerAnimatorListener(marker, this)
            )
            bubbleAnimator.start()
        }
    }

    /**
     * Bubbles start hidden (setVisible(false)), and showPickupBubble makes them visible. Without a
     * view, a context, a position or a repository, nothing is added.
     */
    override fun addPickupBubble(pickupPointBubble: PickupBubble) {
        (findCachedViewById(R.id.osmMapView) as MapView?)?.let { map ->
            context?.let { context ->
                val id = pickupPointBubble.pickupPoint.id ?: 0L
                // These returns leave the whole method, so no bubble is added without a position
                // or while repository is null.
                val position = pickupPointBubble.pickupPoint.address.gpsPosition ?: return
                if (map.repository == null) return

                val marker = Marker(map)
                    .apply {
                        setId(id.toString())
                        setDefaultIcon()
                        setPosition(toGeoPoint(position))
                        setVisible(false)
                        setIcon(
                            BitmapDrawable(
                                resources,
                                createBubbleBitmap(context, pickupPointBubble)
                            )
                        )
                        setTitle(id.toString())
                        setOnMarkerClickListener { _, _ -> true }
                        // A vertical anchor below 0 puts the geo position above the icon's top
                        // edge, so the bubble is drawn just below the point.
                        setAnchor(0.5f, -0.15f)
                    }
                // A bubble already stored under this id leaves the map before its replacement joins.
                bubbleMarkers[id]?.let { map.overlays.remove(it) }
                map.overlays.add(
                    marker
                )
                // The stored entry is replaced after the overlay swap, so the map and
                // bubbleMarkers keep one bubble per id.
                bubbleMarkers[id] = marker
                map.invalidate()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sets the tile source, gestures, hidden zoom buttons and touch handling, then restores
        // the camera from fields that outlive the view.
        val map = findCachedViewById(R.id.osmMapView) as MapView
        val tileSource = TileSources.defaultSource()
        if (tileSource != null) {
            map.setTileProvider(
                MapTileProviderBasic(map.context, tileSource)
            )
        }

        map.setMultiTouchControls(true)
        map.setTilesScaledToDpi(true)
        map.zoomController
            .setVisibility(CustomZoomButtonsController.Visibility.NEVER)

        map.setOnTouchListener { _, event ->
            onMapTouch(map, event)
            // Returning false lets the MapView handle the event as well, so gestures still pan and
            // zoom.
            false
        }

        val controller = map.controller
        lastLocation?.let {
            controller.setCenter(
                GeoPoint(
                    it.latitude,
                    it.longitude,
                )
            )
        }

        // Uses the last known zoom when one was recorded, otherwise the build's default zoom.
        controller.setZoom(lastZoom ?: BuildConfig.DEFAULT_OSM_MAP_ZOOM)

        // Stored after the camera is restored; from here on drawRoute can run.
        mapController = controller
        map.viewTreeObserver.addOnGlobalLayoutListener(
            OsmLayoutListener(this)
        )
    }

    /**
     * Empty; with SkipStrategy the call is never stored for replay.
     */
    @StateStrategyType(SkipStrategy::class)
    fun showLoadingOverlayOnce() {
    }
}
