/*
 * Shows the order history in a list that loads when the view is created and again on pull to
 * refresh. Loader holds the one request in flight and writes its result into orders, which the
 * Rows adapter reads. The spinner stops whether the load succeeds or fails. A row opens that
 * order's details, passing its id and status.
 */
package com.gartebex.ui.main.ordersList

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.callbacks.DelegatingCallback
import base.BaseFragment
import base.RowHolder
import com.gartebex.client.millenium.R
import com.gartebex.ui.navigation.HistoryDetailsScreen
import extensions.showToast
import injection.AppGraph
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import model.OrderInfo
import model.ShortOrderInfo
import order.OrderState
import timber.log.Timber

/** The client's orders (history): route and state of each finished order; a row opens its details; pull to refresh. */
class OrdersListFragment : BaseFragment() {
    override val layoutId = R.layout.fragment_orders_list
    val presenter = Loader()
    private var orders: List<OrderInfo> = emptyList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar(view.findViewById(R.id.ordersListToolbar), getString(R.string.screen_orders_list)) { AppGraph.router.exit() }
        view.findViewById<RecyclerView>(R.id.ordersListRecyclerView).adapter = Rows()
        view.findViewById<SwipeRefreshLayout>(R.id.ordersListSwipeLayout).setOnRefreshListener(DelegatingCallback(this))
        presenter.refresh()
    }

    override fun onDestroyView() {
        // Disposes the load with the view; the callbacks look views up through view?, so they find
        // nothing once the view is gone.
        presenter.loading?.dispose()
        super.onDestroyView()
    }

    inner class Loader {
        var loading: Disposable? = null

        fun refresh() {
            // A new refresh replaces any load still running.
            loading?.dispose()
            loading = AppGraph.orderRepository.getHistory().observeOn(AndroidSchedulers.mainThread())
                .doFinally { view?.findViewById<SwipeRefreshLayout>(R.id.ordersListSwipeLayout)?.isRefreshing = false }
                .subscribe({
                    orders = it
                    view?.findViewById<RecyclerView>(R.id.ordersListRecyclerView)?.adapter?.notifyDataSetChanged()
                }) { Timber.e(it); showToast(R.string.error_network) }
        }
    }

    private inner class Rows : RecyclerView.Adapter<RowHolder>() {
        override fun getItemCount() = orders.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RowHolder(parent)
        override fun onBindViewHolder(holder: RowHolder, position: Int) {
            val order = orders[position]
            // States without text give a null second line.
            val state = OrderState.of(order.status).stateText?.let(::getString)
            // Joins the route's addresses in order, so two stops give "A → B"; a null address
            // becomes empty.
            holder.bind(order.route.joinToString(" → ") { it.point.toAddress().orEmpty() }, state) {
                AppGraph.router.navigateTo(HistoryDetailsScreen(ShortOrderInfo(order.id, order.status)))
            }
        }
    }
}
