/*
 * Lists tariffs in a horizontal RecyclerView through an inner adapter that reads this view's
 * tariffs list and current index directly. A row tap makes that row current, rebinds all rows so
 * only it is fully opaque, then tells the selection listener its index. clear drops the listeners
 * and empties the list when the screen's view goes away.
 */
package com.gartebex.ui.customView.tariffsRecycler

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import tariff.OrderMapListener
import tariff.TariffSelectionListener
import base.RowHolder
import com.gartebex.ui.main.orderCreation.TariffItem
import tariff.TariffPresenter

/** The horizontal strip of tariffs with their prices; a tap selects one and tells the selection listener. */
class TariffRecycler @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    /**
     * The adapter binds straight from this list, so change it only through updateByTarifflist,
     * which notifies.
     */
    private var tariffs: List<TariffItem> = emptyList()
    /**
     * The row drawn at full opacity. It is not range-checked, so an index outside the list dims
     * every row.
     */
    private var current = 0
    private var tariffPresenter: TariffPresenter? = null
    private var callbacks: OrderMapListener? = null
    private var selectionListener: TariffSelectionListener? = null

    init {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        // Being an inner class, the adapter reads this view's fields, so no data is copied into
        // it.
        adapter = TariffAdapter()
    }

    fun setTariffPresenter(presenter: TariffPresenter) { tariffPresenter = presenter }
    fun setCallbacksListener(listener: OrderMapListener) { callbacks = listener }
    fun setTariffSelectionListener(listener: TariffSelectionListener) { selectionListener = listener }

    /** Drops the tariffs and every listener (the screen's view is going away). */
    fun clear() {
        tariffPresenter = null
        callbacks = null
        selectionListener = null
        // An empty list makes getItemCount 0 and removes every row.
        updateByTarifflist(ArrayList())
    }

    /**
     * Only stores the index. Rows redraw on the next notify, and scrollToTariff scrolls to it.
     */
    fun currentTariff(index: Int) { current = index }

    @SuppressLint("NotifyDataSetChanged")
    fun updateByTarifflist(items: MutableList<TariffItem>) {
        tariffs = items
        // A full rebind, because the whole list may differ; every row's opacity is recomputed too.
        adapter?.notifyDataSetChanged()
    }

    fun scrollToTariff() = scrollToItem(current)

    /**
     * Ignores indexes outside the list, including any index while the list is empty.
     */
    fun scrollToItem(index: Int) {
        if (index in tariffs.indices) smoothScrollToPosition(index)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun selectItem(index: Int) {
        // No range check. Rebinding all rows dims the old current row and makes the new one
        // opaque.
        current = index
        adapter?.notifyDataSetChanged()
    }

    fun hidePulseAnimation() {
        // Only the row views currently attached are cleared; detached or recycled rows are not
        // touched.
        for (i in 0 until childCount) getChildAt(i).clearAnimation()
    }

    private inner class TariffAdapter : Adapter<RowHolder>() {
        override fun getItemCount() = tariffs.size

        /**
         * Width becomes WRAP_CONTENT so each row takes only its content's width in the horizontal
         * strip.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            RowHolder(parent).apply { itemView.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT }

        override fun onBindViewHolder(holder: RowHolder, position: Int) {
            val item = tariffs[position]
            // The click lambda reads the holder's position at tap time rather than the bound
            // position, because holders are recycled.
            holder.bind(item.name, item.price) {
                val index = holder.bindingAdapterPosition // read before selectItem invalidates positions
                selectItem(index)
                // The listener is called after the highlight has already moved.
                selectionListener?.onTariffIndexSelected(index)
            }
            // Set on every bind, so a recycled row never keeps a stale highlight.
            holder.itemView.alpha = if (position == current) 1f else 0.5f
        }
    }
}
