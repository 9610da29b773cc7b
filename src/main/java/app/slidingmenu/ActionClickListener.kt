package app.slidingmenu

import android.content.Intent
import android.net.Uri
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.gartebex.ui.main.testMap.TestMapFragment

import dialogs.ConfirmDialogBuilder

import mapmodel.MapMarker

// kind 0: sliding menu item, kind 1: test map, otherwise: confirm dialog
class ActionClickListener(val kind : Int, val target: Any?, val argument : Any?) : View.OnClickListener {
    /**
     * Each kind casts target and argument to different types, so they must match the kind or the
     * cast throws.
     */
    override fun onClick(view: View?) {
        when (kind) {
            // Kind 0 expects the row view as target and the row's MenuItemModel, whose url it opens.
            0 -> {
                val itemView = target as View
                val url = (argument as models.MenuItemModel).url
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                itemView.context?.startActivity(intent)
            }
            1 -> TestMapFragment.showMarkerInfo(argument as MapMarker, (target as TestMapFragment))
            else -> ConfirmDialogBuilder.onDialogButtonClick(target as ConfirmDialogBuilder, argument as AlertDialog)
        }
    }
}
