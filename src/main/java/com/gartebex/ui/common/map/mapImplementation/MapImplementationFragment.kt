/*
 * Map screen fragment that plugs MapImplementationPresenter into the generic BaseMapFragment,
 * using the fragment_map_implementation layout.
 */
package com.gartebex.ui.common.map.mapImplementation

import com.gartebex.client.millenium.R
import moxy.presenter.InjectPresenter
import app.osm.map.BaseMapFragment
import base.MapImplementationView

class MapImplementationFragment : BaseMapFragment<MapImplementationView, MapImplementationPresenter>(), MapImplementationView {


    override val layoutId = R.layout.fragment_map_implementation

    @InjectPresenter
    lateinit var presenter: MapImplementationPresenter

    /**
     * Hands the base class the Moxy-injected instance, so the field and the base class share one
     * presenter.
     */
    override fun createPresenter(): MapImplementationPresenter =
        presenter

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
