// Stands in for the test map engine's mapstyle.MapStyle.
package mapstyle

enum class MapStyle { DEFAULT }
