/*
 * Edits the set of checked option ids for the local draft or for a placed order, chosen by whether
 * dataToChangeOptions is present. The checked set is seeded once in onCreate, toggled by row taps
 * and saved from done. The available options arrive from the repository after the view is built
 * and refresh the whole adapter. Draft saves go to the store and exit at once, while order saves
 * exit only after the repository call succeeds. All requests share one CompositeDisposable that is
 * cleared with the view.
 */
package com.gartebex.ui.main.orderOptions.editOrderOptions

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import base.RowHolder
import com.gartebex.client.millenium.R
import com.gartebex.ui.navigation.EditOrderCommentScreen
import extensions.formatPrice
import extensions.showToast
import injection.AppGraph
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import model.OptionsWithOrderId
import model.OrderOption
import timber.log.Timber

/**
 * The taxi service's options as checkable rows, the order's current ones checked: done saves them and goes back, to the
 * draft without arguments (then a last row opens the draft's comment), with dataToChangeOptions to that order on the
 * service. Back leaves them unchanged.
 */
class EditOrderOptionsFragment : BaseFragment() {
    override val layoutId = R.layout.fragment_edit_order
    /**
     * Null means draft mode, which also decides whether the adapter adds the comment row.
     */
    private val data: OptionsWithOrderId? get() = arguments?.getParcelable("dataToChangeOptions")
    private var options: List<OrderOption> = emptyList()
    /**
     * Holds option ids; it is seeded in onCreate rather than onViewCreated, so toggles survive a
     * rebuilt view while the fragment lives.
     */
    private lateinit var checked: MutableSet<String>
    private val requests = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checked = (data?.options ?: AppGraph.activeOrderStore.getOptions()).toMutableSet()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar(view.findViewById(R.id.editOrderToolbar), getString(R.string.screen_edit_order_options)) { AppGraph.router.exit() }
        val rows = view.findViewById<RecyclerView>(R.id.editOrderRecyclerView)
        rows.adapter = Rows()
        view.findViewById<View>(R.id.editOrderDoneTextView).setOnClickListener { save() }
        requests.add(AppGraph.orderRepository.getOrderOptions().observeOn(AndroidSchedulers.mainThread())
            .subscribe({ options = it; rows.adapter?.notifyDataSetChanged() }) { Timber.e(it); showToast(R.string.error_network) })
    }

    private fun save() {
        val orderId = data?.orderId ?: return AppGraph.activeOrderStore.setOptions(checked.toList()).also { AppGraph.router.exit() }
        requests.add(AppGraph.orderRepository.setOrderOptions(orderId, checked.toList()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ AppGraph.router.exit() }) { Timber.e(it); showToast(R.string.error_network) })
    }

    override fun onDestroyView() {
        // Uses clear, not dispose, so the same container still accepts requests if the view is
        // created again.
        requests.clear()
        super.onDestroyView()
    }

    private inner class Rows : RecyclerView.Adapter<RowHolder>() {
        /**
         * Draft mode adds one row after the options: with 3 options the count is 4, and position 3
         * is the comment row.
         */
        override fun getItemCount() = options.size + if (data == null) 1 else 0
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RowHolder(parent)
        override fun onBindViewHolder(holder: RowHolder, position: Int) {
            // getOrNull gives null past the last option, which binds the comment row instead; an
            // empty comment shows the placeholder text.
            val option = options.getOrNull(position) ?: return holder.bind(AppGraph.activeOrderStore.getComment()
                .ifEmpty { getString(R.string.address_comment) }, null, android.R.drawable.ic_menu_edit) { AppGraph.router.navigateTo(EditOrderCommentScreen()) }
            val icon = if (option.id in checked) android.R.drawable.checkbox_on_background else android.R.drawable.checkbox_off_background
            holder.bind(option.name, "+${formatPrice(option.price)}", icon) {
                // remove returns false when the id was not checked, so one tap toggles: a checked
                // id is removed and an unchecked id is added.
                if (!checked.remove(option.id)) checked.add(option.id)
                notifyItemChanged(position)
            }
        }
    }
}
