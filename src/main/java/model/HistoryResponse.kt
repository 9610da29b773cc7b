package model

/** An order's track; coordinates are GeoJSON pairs [longitude, latitude]. */
data class HistoryResponse(val track: Track? = null) {
    data class Track(val coordinates: List<List<Double>>? = null)
}
