/*
 * The lower and upper map zoom limits, 3.0 and 19.0, as Double constants.
 */
package config

object MapConstants {
    const val MIN_MAP_ZOOM = 3.0
    const val MAX_MAP_ZOOM = 19.0
}
