/*
 * Inflates item_ui_row for each holder and looks up its three views once. bind then sets all three
 * on every call, so a recycled row keeps nothing from its previous item.
 */
package base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import com.gartebex.client.millenium.R

/** One row of the app's simple lists: an optional icon, a title and an optional value. */
open class RowHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ui_row, parent, false)) {
    val icon: ImageView = itemView.findViewById(R.id.uiRowIcon)
    val title: TextView = itemView.findViewById(R.id.uiRowTitle)
    val value: TextView = itemView.findViewById(R.id.uiRowValue)

    fun bind(title: CharSequence?, value: CharSequence? = null, @DrawableRes icon: Int = 0, onClick: (() -> Unit)? = null) {
        this.title.text = title
        this.value.text = value
        // A null or empty value hides the value text.
        this.value.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
        this.icon.setImageResource(icon)
        // Icon 0 hides the image view.
        this.icon.visibility = if (icon == 0) View.GONE else View.VISIBLE
        // A null onClick replaces any earlier listener with none, so taps on a recycled row do
        // nothing.
        itemView.setOnClickListener(onClick?.let { { _: View -> it() } })
    }
}
