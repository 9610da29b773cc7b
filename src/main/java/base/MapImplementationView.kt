package base

import app.osm.map.MapScreenView

/** The embedded map of the history and order screens: only the MapScreenView commands. */
interface MapImplementationView : MapScreenView

class MapImplementationViewState : MapScreenViewState<MapImplementationView>(), MapImplementationView
