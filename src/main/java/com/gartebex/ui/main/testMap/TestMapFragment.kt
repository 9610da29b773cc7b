/*
 * Hosts a MapsFragment on a test screen, wires six buttons to marker and camera calls, and draws a
 * pin view over the map at the screen coordinates the map reports. Once the view exists, it swaps
 * the map into testMapFragmentContainer and inflates the pin. When the map reports ready, it
 * builds one test marker, sets the style and start position, and binds the buttons. Views are
 * looked up through a per-fragment id cache that is emptied in onDestroyView, so later lookups go
 * back to getView.
 */
package com.gartebex.ui.main.testMap

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout

import com.gartebex.client.millenium.R
import com.gartebex.map.MapsFragment

import testmapview.TestMapView

import utils.ViewUtils

import mapcore.MapEventListener
import mapcore.MapLifecycleHelper
import mapcore.MapType

import mapmodel.GeoPoint
import mapmodel.MapMarker

import mapstyle.MapStyle

import moxy.presenter.InjectPresenter

import base.BaseFragment

class TestMapFragment : BaseFragment(), TestMapView, MapEventListener {

    override val layoutId = R.layout.fragment_test_map

    /**
     * Created with the fragment and reused; it observes this fragment's lifecycle and is placed
     * into the container in onViewCreated.
     */
    private val mapsFragment = MapsFragment()
    /**
     * Set in onViewCreated; onPinPositionChanged returns early while there is no view, before it
     * reads this.
     */
    private lateinit var markerView: View

    @InjectPresenter
    lateinit var presenter: TestMapPresenter

    init {
        MapLifecycleHelper.register(this)
        lifecycle.addObserver(mapsFragment)
        val mapType = MapType.GOOGLE
    }


    override fun onResume() {
        super.onResume()
        MapLifecycleHelper.register(this)
        lifecycle.addObserver(mapsFragment)
    }

    override fun onMapTypeChanged(newMapType: MapType) {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // commit is asynchronous, so mapsFragment is not yet attached when setMapType runs on the
        // next line.
        parentFragmentManager.beginTransaction()
            .replace(R.id.testMapFragmentContainer, mapsFragment).commit()
        mapsFragment.setMapType(MapType.GOOGLE)
        // The container is passed only for layout params (attachToRoot false);
        // onPinPositionChanged adds the pin to it.
        markerView = LayoutInflater.from(context).inflate(
            R.layout.view_simple_pin,
            findCachedView(R.id.testMapFragmentContainer) as FrameLayout,
            false
        )
    }

    override fun onMapMoveStarted() {

    }

    override fun onMapMoveFinished() {

    }

    override fun onMapReady() {
        val markerIconBitmap = BitmapFactory.decodeResource(resources, R.drawable.car_icon)
        // All six click handlers below receive this same marker instance.
        val testMarker = MapMarker(
            "23",
            markerIconBitmap,
            0.5f,
            0.5f,
            GeoPoint(54.967779, 73.371165),
            0.0
        )

        mapsFragment.setMapStyle(MapStyle.DEFAULT)
        mapsFragment.setStartPosition(GeoPoint(54.972315, 73.382330))

        (findCachedView(R.id.button) as Button).setOnClickListener { moveToCenter(this) }
        (findCachedView(R.id.button2) as Button).setOnClickListener {
            selectMarkerHandler(testMarker, this)
        }
        (findCachedView(R.id.button3) as Button).setOnClickListener {
            relocateMarker(testMarker, this)
        }
        (findCachedView(R.id.button4) as Button).setOnClickListener {
            removeMarker(testMarker, this)
        }
        (findCachedView(R.id.button5) as Button).setOnClickListener {
            focusMarker(testMarker, this)
        }
        (findCachedView(R.id.button6) as Button).setOnClickListener {
            showMarkerInfo(testMarker, this)
        }

        mapsFragment.refreshMap()
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Filled by findCachedView and emptied in onDestroyView, so views from a destroyed hierarchy
     * are not handed out.
     */
    val viewCache =  mutableMapOf<Int, View>()

    /**
     * Returns the cached view, or finds it in the current view and caches it; with no view or no
     * match it returns null and caches nothing, so a later call tries again.
     */
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = getView()?.findViewById(id) ?: return null
            viewCache[id] = view
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }


    override fun onMarkerClicked(s: String) {

    }

    override fun onTick() {

    }

    override fun onPinPositionChanged(x: Int, y: Int) {

        // Pin updates can arrive after the fragment detaches or its view is destroyed; without a
        // context or a view there is nothing to lay out.
        if (this@TestMapFragment.context == null || view == null) return

        // Hidden so the pin is not seen at the raw x,y before the layout pass below corrects its
        // margins.
        ViewUtils.setVisible(markerView, false)

        val pinParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )

        // The first pass uses raw x,y, because the pin's width and height are unknown until it is
        // measured.
        pinParams.leftMargin = x
        pinParams.topMargin = y

        val frameLayout = findCachedView(R.id.testMapFragmentContainer) as FrameLayout
        // Removing first stops addView from throwing when the pin still has this container as its
        // parent.
        frameLayout.removeView(markerView)
        frameLayout.addView(markerView, pinParams)
        (findCachedView(R.id.testMapFragmentContainer) as FrameLayout).viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                // The listener removes itself so it runs once; each pin update registers a fresh
                // listener.
                override fun onGlobalLayout() {
                    (findCachedView(R.id.testMapFragmentContainer) as FrameLayout).viewTreeObserver.removeOnGlobalLayoutListener(
                        this
                    )

                    // Once the pin is measured, center it horizontally and put its bottom on the point
                    pinParams.leftMargin = x - markerView.width / 2
                    // Example: x=300 and y=500 with a 40x60 pin give margins 280 and 440, so the
                    // pin's bottom center lands on (300, 500).
                    pinParams.topMargin = y - markerView.height
                    // Assigning layoutParams again triggers a new layout with the adjusted
                    // margins.
                    markerView.layoutParams = pinParams
                    ViewUtils.show(markerView)
                }
            })

    }

    override fun onCameraMoved(from: GeoPoint, to: GeoPoint) {}

    /**
     * Click handlers pass the marker, or its id, to mapsFragment; as companion functions they take
     * the fragment explicitly.
     */
    companion object {
        fun selectMarkerHandler(
            marker: MapMarker,
            fragment: TestMapFragment
        ) {
            fragment.mapsFragment.selectMarker(marker.id)
        }

        fun relocateMarker(
            marker: MapMarker,
            fragment: TestMapFragment
        ) {
            // The relocated marker goes to updateMarker; testMarker in onMapReady is never
            // reassigned, so later clicks still pass the original.
            val relocatedMarker = MapMarker.withPosition(marker, GeoPoint(54.957779, 73.361165))
            fragment.mapsFragment.updateMarker(relocatedMarker)
        }

        fun removeMarker(
            marker: MapMarker,
            fragment: TestMapFragment
        ) {
            fragment.mapsFragment.removeMarker(marker)
        }

        fun focusMarker(
            marker: MapMarker,
            fragment: TestMapFragment
        ) {
            fragment.mapsFragment.focusMarker(marker.id)
        }

        fun moveToCenter(fragment: TestMapFragment) {
            fragment.mapsFragment.moveCamera(GeoPoint(54.977779, 73.381165))
        }

        fun showMarkerInfo(
            marker: MapMarker,
            fragment: TestMapFragment
        ) {
            fragment.mapsFragment.showMarkerInfo(marker.id)
        }
    }
}
