/*
 * Shows saved addresses as RowHolder rows, and a tap on a row passes that row's address to
 * onClick.
 */
package departure

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import base.RowHolder
import model.MyAddress

/** The client's saved addresses on the departure map; a tap picks one. */
class FavoriteAddressesAdapter(private val items: List<MyAddress>, private val onClick: (MyAddress) -> Unit) :
    RecyclerView.Adapter<RowHolder>() {
    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RowHolder(parent)

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val item = items[position]
        // A named address shows its name over its short address. An unnamed one shows only the
        // short address, with null as the second line.
        holder.bind(item.name.ifEmpty { item.point.shortAddress }, item.point.shortAddress.takeIf { item.name.isNotEmpty() }) { onClick(item) }
    }
}
