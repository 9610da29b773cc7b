/*
 * Lists saved addresses in a RecyclerView, giving each row a caption and passing the tapped
 * address to a callback. Rows are bound from the list given at construction. removeAddressById
 * deletes from that same list and then notifies the adapter, so the item count and row positions
 * stay in step.
 */
package app.myaddress

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.gartebex.client.millenium.R

import extensions.setOnClick

import kotlinx.android.synthetic.main.item_my_address_row.view.*

import model.MyAddress

class MyAddressAdapter(
    private val myAddressList: List<MyAddress>,
    private val clickListener: (MyAddress) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return myAddressList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as MyAddressViewHolder
        val myAddress = myAddressList[position]

        viewHolder.itemView.apply {
            // The caption falls back in order: the saved name, then the point's address title,
            // then a fixed prompt string when both are empty.
            rowMyAddressNameTextView.text =
                if (myAddress.name.isNotEmpty()) {
                    myAddress.name
                } else {
                    val title = myAddress.point.address.title
                    if (title.isEmpty()) {
                        context.getString(R.string.point_to_maps)
                    } else {
                        myAddress.point.address.title
                    }
                }

            // The listener is set again on each bind, so a recycled row reports the address now at
            // its position.
            rowMyAddressContainerLinearLayout.setOnClick {
                clickListener(myAddress)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_my_address_row, parent, false)

        return MyAddressViewHolder(view)
    }

    class MyAddressViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * The list passed in must be an ArrayList, since the cast throws otherwise; an unknown id
     * changes nothing.
     */
    fun removeAddressById(id: Long) {
        /**
         * Only the first entry with a matching id is removed.
         */
        val index = myAddressList.indexOfFirst { it.id == id }
        if (index < 0) return
        (myAddressList as ArrayList<MyAddress>).removeAt(index)
        notifyItemRemoved(index)
    }

}
