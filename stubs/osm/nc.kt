// Stands in for osmdroid's tile provider (nc.g_2, MapTileProviderBasic): keeps the tile source; no tiles are fetched or drawn.
package nc

import android.content.Context

class g_2(context: Context?, val tileSource: Any?)
