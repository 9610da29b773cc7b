package markers

import org.osmdroid.views.overlay.Marker

/** A map marker that fades (its alpha is animated): the OSM marker overlay. */
typealias FloatMarker = Marker
