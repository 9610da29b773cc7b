/*
 * Shows sliding menu entries as rows of icon and title. A row tap goes to ActionClickListener kind
 * 0, which opens the item's url in an ACTION_VIEW intent through the row's context.
 */
package app.slidingmenu

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.gartebex.client.millenium.R

import kotlinx.android.synthetic.main.item_sliding_menu.view.*

import models.MenuItemModel

class SlidingMenuAdapter(private val menuItemsList : List<MenuItemModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	override fun getItemCount(): Int {
		return menuItemsList.size
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val viewHolder = holder as SlidingMenuViewHolder
		val item = menuItemsList[position]

		viewHolder.itemView.apply {
			itemSlidingMenuImageView.setImageResource(item.icon)
			// item.icon and item.title are resource ids, resolved here against the row's
			// resources.
			itemSlidingMenuTextView.text = resources.getString(item.title)

			// Inside apply, this is the row view, which kind 0 takes as its target.
			itemSlidingMenuConstraintLayout.setOnClickListener(ActionClickListener(0, this, item))
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val view = LayoutInflater.from(parent.context)
			.inflate(R.layout.item_sliding_menu, parent, false)

		return SlidingMenuViewHolder(view)
	}

	class SlidingMenuViewHolder(view : View) : RecyclerView.ViewHolder(view)
}
