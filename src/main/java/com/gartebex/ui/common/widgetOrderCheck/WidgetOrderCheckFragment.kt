/*
 * Builds a receipt in code as a vertical LinearLayout holding one RowHolder row per CourierItem,
 * taken from two parcelable lists in the fragment arguments.
 */
package com.gartebex.ui.common.widgetOrderCheck

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import base.RowHolder
import models.CourierItem

/** An order's receipt: the "resultCheckItems" rows, then the "additionalResultCheckItems" rows (sum, bonuses). */
class WidgetOrderCheckFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            // The key order sets the display order. A missing list, or no arguments at all, adds
            // no rows, so the layout may be empty.
            val rows = listOf("resultCheckItems", "additionalResultCheckItems")
                .flatMap { arguments?.getParcelableArrayList<CourierItem>(it).orEmpty() }
            // Each holder only builds and binds one row view and is not kept afterwards, so rows
            // are rebuilt on every onCreateView.
            for (row in rows) addView(RowHolder(this).apply { bind(row.title, row.value.toPlainString()) }.itemView)
        }
}
