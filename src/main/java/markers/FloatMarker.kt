package markers

/** A map marker that fades (its alpha is animated): the OSM marker overlay. */
typealias FloatMarker = tc.f_2
