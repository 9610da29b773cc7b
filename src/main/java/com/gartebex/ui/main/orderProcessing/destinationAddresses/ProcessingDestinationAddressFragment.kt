package com.gartebex.ui.main.orderProcessing.destinationAddresses

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import com.gartebex.client.millenium.R
import com.gartebex.ui.navigation.AddressDestinationScreen
import com.gartebex.ui.navigation.GeocodingScreenData
import dto.OrderChange
import extensions.showToast
import com.gartebex.ui.main.orderCreation.destinationAddresses.DestinationAddressesAdapter
import injection.AppGraph
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import model.AddressItem2
import model.AddressPoint
import timber.log.Timber

/**
 * A running order's destinations (arguments addresses, departure first, and orderId): a tap looks up a new address on
 * the geocoding screen, whose pick comes back as the fragment result [KEY]; the changed route goes to the order on the
 * taxi service and the list shows the service's answer.
 */
class ProcessingDestinationAddressFragment : BaseFragment(), DestinationAddressesAdapter.Callback {
    companion object {
        const val KEY = "processingDestinationAddressesFragment"
        private const val POSITION = "position"
        private const val ADDRESS = "address"

        /** The geocoding screen's pick for the route's [position]. */
        fun result(position: Int, item: AddressItem2) = Bundle().apply { putInt(POSITION, position); putParcelable(ADDRESS, item) }
    }

    override val layoutId = R.layout.fragment_edit_order
    private val adapter = DestinationAddressesAdapter(this)
    private lateinit var route: List<AddressItem2>
    private var changing: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        route = requireArguments().getParcelableArray("addresses").orEmpty().map { it as AddressItem2 }
        parentFragmentManager.setFragmentResultListener(KEY, this) { _, result ->
            change(result.getInt(POSITION), result.getParcelable(ADDRESS)!!)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar(view.findViewById(R.id.editOrderToolbar), getString(R.string.screen_processing_destinations)) { AppGraph.router.exit() }
        view.findViewById<View>(R.id.editOrderDoneTextView).visibility = View.GONE
        view.findViewById<RecyclerView>(R.id.editOrderRecyclerView).adapter = adapter
        show()
    }

    private fun show() = adapter.setItems(route.drop(1).map { it.point }.toMutableList())

    private fun change(position: Int, item: AddressItem2) {
        val orderId = requireArguments().getLong("orderId")
        changing?.dispose()
        changing = AppGraph.orderRepository.changeOrder(orderId, OrderChange(route.toMutableList().apply { set(position, item) }))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ route = it.route; show() }) { Timber.e(it); showToast(R.string.error_network) }
    }

    /** Opens the address search for the destination, its position in the route going along. */
    override fun onAddressClick(address: AddressPoint) {
        val position = route.drop(1).indexOfFirst { it.point == address } + 1
        AppGraph.router.navigateTo(AddressDestinationScreen(GeocodingScreenData("addressDestinationFragment", KEY,
            currentAddressPosition = position, selectedAddress = address.toAddress())))
    }

    override fun onStartDrag(viewHolder: DestinationAddressesAdapter.ViewHolder?) {}

    override fun onAddressRemove(position: Int) {}

    override fun onAddressMove(fromPosition: Int, toPosition: Int) {}

    override fun onDestroyView() {
        changing?.dispose()
        super.onDestroyView()
    }
}
