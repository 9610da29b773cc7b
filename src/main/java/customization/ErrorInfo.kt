package customization

import models.GpsPosition

/**
 * How the embedded map shows an order (the screens call it error info or map customizing).
 * [state] is the order state id; [viewAfterClose] asks the map to close; [car] is the order's car.
 */
data class ErrorInfo(
    val viewAfterClose: Boolean = false,
    val orders: List<GpsPosition>? = null,
    val route: List<GpsPosition>? = null,
    val active: Boolean = false,
    val mapBottomPadding: Float = 0f,
    val mapInitialZoom: Float = 0f,
    val state: Int = 0,
    val car: GpsPosition? = null
)

typealias MapCustomizing = ErrorInfo
