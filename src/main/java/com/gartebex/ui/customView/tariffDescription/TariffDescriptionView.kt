/*
 * Shows one tariff of a list at a time, with previous and next buttons stepping through it. The
 * select button reports the shown tariff's id and index and then hides the view. Callers pass the
 * list through prepareAndUpdate or showTariff. setEstimates may arrive later and redraws the
 * current tariff with its estimate. Shared state is the last list, the shown index and the
 * estimate map keyed by tariff id.
 */
package com.gartebex.ui.customView.tariffDescription

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.gartebex.client.millenium.R
import com.gartebex.ui.main.orderCreation.TariffItem

/** One tariff in detail (name, price, description, arrival estimate), with previous/next and "select". */
class TariffDescriptionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /**
     * Left untyped, so any entry that is not a TariffItem is skipped on display and on select.
     */
    private var tariffs: List<*> = emptyList<Any>()
    /**
     * Changes only when showTariff finds a TariffItem at the given index.
     */
    private var index = 0
    /**
     * Keyed by tariff id; a tariff with no entry shows an empty estimate.
     */
    private var estimates: Map<*, *> = emptyMap<Any, Any>()
    /**
     * Receives the shown tariff's id and its index.
     */
    private var onSelect: ((Long, Int) -> Unit)? = null
    /**
     * Receives the new index after each step that passes the range check.
     */
    private var onScroll: ((Int) -> Unit)? = null

    init {
        orientation = VERTICAL
        inflate(context, R.layout.view_tariff_description, this)
        findViewById<View>(R.id.tariffDescriptionPrevious).setOnClickListener { step(-1) }
        findViewById<View>(R.id.tariffDescriptionNext).setOnClickListener { step(1) }
        // Reports only when the shown entry is a TariffItem, but hides the view in every case.
        findViewById<View>(R.id.tariffDescriptionSelect).setOnClickListener {
            (tariffs.getOrNull(index) as? TariffItem)?.let { onSelect?.invoke(it.id, index) }
            visibility = GONE
        }
    }

    fun onSelectTariffClick(listener: (Long, Int) -> Unit) { onSelect = listener }
    fun onScrollView(listener: (Int) -> Unit) { onScroll = listener }

    /** True while the description is shown (back then closes it). */
    val isVisible: Boolean get() = visibility == VISIBLE

    fun onBackPressed() { visibility = GONE }

    /**
     * Draws the tariff first, so the view appears already showing it.
     */
    fun prepareAndUpdate(items: MutableList<TariffItem>, position: Int) {
        showTariff(position, items)
        visibility = VISIBLE
    }

    /**
     * Redraws with the stored list and index. Before any list is set the list is empty, so only
     * the map is stored.
     */
    fun setEstimates(estimates: LinkedHashMap<*, *>) {
        this.estimates = estimates
        showTariff(index, tariffs)
    }

    /**
     * The list is stored even when the index is out of range or not a TariffItem. In that case the
     * text and index stay as they were: showTariff(5, threeItems) keeps the old text, yet later
     * steps range over the three new items.
     */
    fun showTariff(index: Int, tariffs: List<*>) {
        this.tariffs = tariffs
        val item = tariffs.getOrNull(index) as? TariffItem ?: return
        this.index = index
        findViewById<TextView>(R.id.tariffDescriptionName).text = item.name
        findViewById<TextView>(R.id.tariffDescriptionPrice).text = item.price
        findViewById<TextView>(R.id.tariffDescriptionText).text = item.description
        // The key types are unchecked, so keys of another type than item.id never match and leave
        // the text empty.
        findViewById<TextView>(R.id.tariffDescriptionEstimate).text = estimates[item.id]?.toString().orEmpty()
    }

    /**
     * Out-of-range steps do nothing. At index 0, step(-1) gives -1, which fails the indices check,
     * so onScroll is not called.
     */
    private fun step(delta: Int) {
        val next = index + delta
        if (next !in tariffs.indices) return
        showTariff(next, tariffs)
        onScroll?.invoke(next)
    }
}
