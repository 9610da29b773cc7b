/*
 * Shows each Suggestion as a row. Ordinary rows toggle their selected flag in place, and the
 * type-2 row opens the comment editor instead.
 */
package rating

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import base.RowHolder
import com.gartebex.client.millenium.R
import models.Suggestion

/** Rating suggestions to tick, and last the comment row (type 2) that opens the comment dialog. */
class RatingAdapter(
    private val items: List<Suggestion>,
    private val onChanged: (Suggestion) -> Unit,
    private val onCommentClick: () -> Unit
) : RecyclerView.Adapter<RowHolder>() {
    fun getItems(): List<Suggestion> = items

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RowHolder(parent)

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val item = items[position]
        if (item.type == 2) {
            // The comment row shows the comment once it is written, and otherwise the "add
            // comment" prompt, with an edit icon.
            holder.bind(item.text.ifEmpty { holder.itemView.context.getString(R.string.rating_add_comment) }, null,
                android.R.drawable.ic_menu_edit) { onCommentClick() }
        } else {
            holder.bind(item.text, null,
                if (item.selected) android.R.drawable.checkbox_on_background else android.R.drawable.checkbox_off_background) {
                // Flips the shared Suggestion itself, so getItems() and the onChanged callback
                // both see the new tick. bindingAdapterPosition, rather than the bound position,
                // re-binds the row that now holds it.
                item.selected = !item.selected
                notifyItemChanged(holder.bindingAdapterPosition)
                onChanged(item)
            }
        }
    }
}
