/*
 * Screen listing destination addresses in a recycler, with drag reordering and removal through an
 * ItemTouchHelper. The Moxy-injected presenter pushes the list and the move and remove flags
 * through showAddresses. Adapter callbacks for click, move and remove flow back to the presenter,
 * and the add button asks it to add an address. The fragment keeps no address state of its own;
 * every change goes through the presenter.
 */
package com.gartebex.ui.main.orderCreation.destinationAddresses

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.gartebex.client.millenium.R
import utils.ViewUtils
import moxy.presenter.InjectPresenter
import model.AddressPoint
import base.BaseFragment

class DestinationAddressesFragment : BaseFragment(), DestinationAddressesView, DestinationAddressesAdapter.Callback {
    override val layoutId: Int
        get() = R.layout.fragment_destination_addresses
    @InjectPresenter lateinit var presenter: DestinationAddressesPresenter
    private val addressAdapter: DestinationAddressesAdapter = DestinationAddressesAdapter(this)
    /**
     * The helper's callback is built on the same adapter instance that the recycler displays.
     */
    private val itemTouchHelper = ItemTouchHelper(AddressTouchCallback(addressAdapter))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar, PriceClickListener(6, this))
        requireView().findViewById<RecyclerView>(R.id.fragmentDestinationAddressesRecyclerView).adapter = addressAdapter
        // ItemTouchHelper.startDrag only works once the helper is attached, so onStartDrag relies
        // on this step.
        itemTouchHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.fragmentDestinationAddressesRecyclerView))
        val fabAdd = requireView().findViewById<FloatingActionButton>(R.id.fragmentDestinationAddressesAddAddressImageView)
        ViewUtils.setClickListener(fabAdd) {
            presenter.addAddress()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun showAddresses(addresses: List<AddressPoint>, canMove: Boolean, canRemove: Boolean) {
        addressAdapter.setCanMove(canMove)
        addressAdapter.setCanRemove(canRemove)
        // toMutableList always creates a new list, so the adapter gets its own copy rather than
        // the presenter's list.
        addressAdapter.setItems(addresses.toMutableList())
    }

    override fun onAddressClick(address: AddressPoint) {
        presenter.editAddress(address)
    }

    override fun onStartDrag(viewHolder: DestinationAddressesAdapter.ViewHolder?) {
        // The !! throws NullPointerException if the adapter ever passes a null holder.
        itemTouchHelper.startDrag(viewHolder!!)
    }

    override fun onAddressRemove(position: Int) {
        presenter.removeAddress(position)
    }

    override fun onAddressMove(fromPosition: Int, toPosition: Int) {
        presenter.moveAddress(fromPosition, toPosition)
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
