/*
 * Turns payment methods into list rows. The two extension functions map each known method kind to
 * a title and an icon. The adapter binds them, marks the one selected position with a check and
 * forwards taps to the caller's lambda.
 */
package com.gartebex.ui.main.paymentMethods.selection

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import base.RowHolder
import payment.PaymentMethods
import payment.PaymentMethods.PaymentMethod

/** A payment method's name as lists and dialogs show it. */
fun PaymentMethod.title(context: Context): CharSequence = when (this) {
    is PaymentMethods.DetailedPaymentMethod -> displayName()
    is PaymentMethods.Card -> label()
    is PaymentMethods.Titled -> context.getString(titleRes())
    is PaymentMethods.Wallet -> walletTitle()
    else -> ""
}

/** A payment method's icon, 0 when it has none. */
fun PaymentMethod.icon(): Int = when (this) {
    is PaymentMethods.DetailedPaymentMethod -> cardIconRes()
    is PaymentMethods.Card -> iconRes()
    is PaymentMethods.Titled -> iconRes()
    is PaymentMethods.Wallet -> iconRes()
    else -> 0
}

/** The client's payment methods; the selected one is marked with a check. */
class PaymentSelectionAdapter(private val items: List<PaymentMethod>, private val onClick: (PaymentMethod) -> Unit) :
    RecyclerView.Adapter<RowHolder>() {
    /**
     * -1 means no row is selected.
     */
    private var selected = -1

    fun setSelectedPosition(position: Int) {
        val old = selected
        selected = position
        // Only the old and new rows are rebound; negative positions are skipped, so passing -1
        // just clears the old mark.
        if (old >= 0) notifyItemChanged(old)
        if (position >= 0) notifyItemChanged(position)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RowHolder(parent)

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val item = items[position]
        // The check mark goes in the second text; other rows pass null.
        holder.bind(item.title(holder.itemView.context), if (position == selected) "✓" else null, item.icon()) { onClick(item) }
    }
}
