/*
 * Combines the map screen view contract with Moxy's MvpView.
 */
package base

import app.osm.map.MapScreenView
import moxy.MvpView

interface BaseView : MapScreenView, MvpView
