/*
 * Maps ItemTouchHelper gestures onto DestinationAddressesAdapter. Vertical drags are allowed only
 * when the adapter permits moving. Swipes are allowed when removal is permitted or more than one
 * row exists, so a lone row can be swiped only with canRemove. Moves and swipes go directly to the
 * adapter's moveItem and removeItem.
 */
package com.gartebex.ui.main.orderCreation.destinationAddresses

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/** Drag (from the row handle) reorders and a side swipe removes destinations; the only one only when canRemove. */
class AddressTouchCallback(private val adapter: DestinationAddressesAdapter) : ItemTouchHelper.Callback() {
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) = makeMovementFlags(
        if (adapter.canMove) ItemTouchHelper.UP or ItemTouchHelper.DOWN else 0,
        if (adapter.canRemove || adapter.itemCount > 1) ItemTouchHelper.START or ItemTouchHelper.END else 0)

    /**
     * Long press doesn't start drags; the adapter reports a touch on the handle through
     * onStartDrag instead.
     */
    override fun isLongPressDragEnabled() = false

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        adapter.moveItem(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
        // Returning true confirms the move, so the helper goes on dragging from the new position.
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = adapter.removeItem(viewHolder.bindingAdapterPosition)
}
