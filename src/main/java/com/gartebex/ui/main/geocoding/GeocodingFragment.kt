/*
 * Searches addresses while the user types and applies a tapped result to the order draft, or hands
 * it back to the screen that asked. Each search disposes the one before it, so only the newest
 * query can fill the list. The results are kept next to the adapter, so a row position maps back
 * to its item. After a pick, the previous screen key and the destination flag decide between
 * moving on to order creation and exiting.
 */
package com.gartebex.ui.main.geocoding

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import base.BaseFragment
import com.gartebex.client.millenium.R
import com.gartebex.ui.main.orderProcessing.destinationAddresses.ProcessingDestinationAddressFragment
import com.gartebex.ui.navigation.GeocodingScreenData
import com.gartebex.ui.main.departureAddressMapScreen.DepartureMapPresenter
import com.gartebex.ui.navigation.OrderCreationScreen
import extensions.onTextChanged
import injection.AppGraph
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import model.AddressItem2
import timber.log.Timber

/**
 * Address search: typed text is looked up at the taxi service. A pick becomes the departure (when no destination is
 * asked for), replaces the destination at [GeocodingScreenData.currentAddressPosition] (or adds one) and goes back;
 * from history, or a destination from the departure map ("Where to?"), it goes on to order creation; for a running
 * order's destinations it goes back to them as a result.
 */
class GeocodingFragment : BaseFragment() {
    companion object {
        const val ARG_DATA = "geocodingScreenData"
        private const val FROM_HISTORY = "historyItemDetailsFragment"
    }

    override val layoutId = R.layout.fragment_geocoding
    /**
     * Kept in step with the adapter's rows, so a clicked position indexes the item that was drawn
     * there.
     */
    private var results: List<AddressItem2> = emptyList()
    private var search: Disposable? = null
    /**
     * Read from the arguments on every access, with no caching. When ARG_DATA is absent it is
     * null, and a pick then adds a destination and exits.
     */
    private val data: GeocodingScreenData? get() = arguments?.getParcelable(ARG_DATA)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar(view.findViewById(R.id.geocodingToolbar), getString(R.string.screen_geocoding)) { AppGraph.router.exit() }
        view.findViewById<ListView>(R.id.geocodingResultsListView).setOnItemClickListener { _, _, position, _ -> pick(results[position]) }
        view.findViewById<EditText>(R.id.geocodingSearchEditText).apply {
            setText(data?.selectedAddress.orEmpty())
            onTextChanged { search(it.orEmpty()) }
        }
        // The text is set before the change listener is registered, so the prefilled text starts
        // its search here.
        search(data?.selectedAddress.orEmpty())
    }

    private fun search(query: String) {
        // Cancels the lookup in flight, so a slower, older response cannot overwrite newer
        // results.
        search?.dispose()
        if (query.isBlank()) return show(emptyList())
        // A failed lookup is logged and shown as an empty list.
        search = AppGraph.orderRepository.searchAddresses(query.trim())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ show(it) }) { Timber.e(it); show(emptyList()) }
    }

    private fun show(items: List<AddressItem2>) {
        results = items
        view?.findViewById<ListView>(R.id.geocodingResultsListView)?.adapter = ArrayAdapter(requireContext(),
            android.R.layout.simple_list_item_1, items.map { it.point.toAddress() ?: it.point.shortAddress })
    }

    private fun pick(item: AddressItem2) {
        // -1 means there is no slot to replace, so a destination pick is appended.
        val position = data?.currentAddressPosition ?: -1
        val from = data?.previousScreenKey
        // There are three outcomes. For the running order's destination screen, the item goes back
        // as a fragment result under that screen's key. When a destination is explicitly not
        // required, the item becomes the departure. Otherwise it replaces or adds a destination.
        if (from == ProcessingDestinationAddressFragment.KEY) parentFragmentManager.setFragmentResult(ProcessingDestinationAddressFragment.KEY, ProcessingDestinationAddressFragment.result(position, item))
        else if (data?.isDestinationAddressRequired == false) AppGraph.activeOrderStore.departure = item
        else if (position >= 0) AppGraph.activeOrderStore.setDestinationAt(position, item) else AppGraph.activeOrderStore.addDestination(item)
        // Example: opened from the departure map with a required destination, this screen is
        // replaced by order creation; from any other screen except history it just exits.
        if (from == FROM_HISTORY || (from == DepartureMapPresenter.SCREEN && data?.isDestinationAddressRequired == true)) AppGraph.router.replaceScreen(OrderCreationScreen(from))
        else AppGraph.router.exit()
    }

    override fun onDestroyView() {
        // Stops a pending lookup from calling show after the view is gone.
        search?.dispose()
        super.onDestroyView()
    }
}
