/*
 * Lists destination points and applies each edit to its own list before telling the callback. A
 * tap reports the point. A drag swap or a swipe updates the items and the RecyclerView, then
 * reports the positions. canMove controls the drag handle. canRemove is read by
 * AddressTouchCallback to allow swiping.
 */
package com.gartebex.ui.main.orderCreation.destinationAddresses

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import base.RowHolder
import model.AddressPoint
import java.util.Collections

/** The order's destinations: tap to edit, drag the handle to reorder, swipe to remove (as allowed). */
class DestinationAddressesAdapter(private val callback: Callback) : RecyclerView.Adapter<DestinationAddressesAdapter.ViewHolder>() {
    interface Callback {
        fun onAddressClick(address: AddressPoint)
        fun onStartDrag(viewHolder: ViewHolder?)
        /**
         * Called after the row has already left the list and the view.
         */
        fun onAddressRemove(position: Int)
        /**
         * Called after the two positions have been swapped in the list.
         */
        fun onAddressMove(fromPosition: Int, toPosition: Int)
    }

    class ViewHolder(parent: ViewGroup) : RowHolder(parent)

    /**
     * setItems keeps the caller's list object, so moves and removals change that list too.
     */
    private var items: MutableList<AddressPoint> = ArrayList()
    var canMove = false
        private set
    var canRemove = false
        private set

    /**
     * Changing either flag doesn't rebind rows; the handle icon changes only at the next bind.
     */
    fun setCanMove(canMove: Boolean) { this.canMove = canMove }
    fun setCanRemove(canRemove: Boolean) { this.canRemove = canRemove }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: MutableList<AddressPoint>) {
        this.items = items
        notifyDataSetChanged()
    }

    /** Called by the touch helper while a row is dragged over another. */
    fun moveItem(from: Int, to: Int) {
        // Each call swaps only the two given positions, so a long drag arrives as a series of
        // adjacent swaps.
        Collections.swap(items, from, to)
        notifyItemMoved(from, to)
        callback.onAddressMove(from, to)
    }

    /** Called by the touch helper once a row is swiped away. */
    fun removeItem(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
        callback.onAddressRemove(position)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(parent)

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // Shows the full address or, when toAddress() is null, the short one. The sort icon is
        // passed only when moving is allowed.
        holder.bind(item.toAddress() ?: item.shortAddress, null,
            if (canMove) android.R.drawable.ic_menu_sort_by_size else 0) { callback.onAddressClick(item) }
        holder.icon.setOnTouchListener { _, event ->
            if (canMove && event.actionMasked == MotionEvent.ACTION_DOWN) callback.onStartDrag(holder)
            // Returning false leaves the touch to the icon's normal handling.
            false
        }
    }
}
