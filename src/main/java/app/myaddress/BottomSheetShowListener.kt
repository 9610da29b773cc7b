/*
 * Makes a bottom sheet dialog open fully expanded when shown, by finding its sheet container and
 * setting its behavior state to expanded.
 */
package app.myaddress

import android.content.DialogInterface
import android.widget.FrameLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.gartebex.client.millenium.R

class BottomSheetShowListener : DialogInterface.OnShowListener {
  override fun onShow(dialogInterface: DialogInterface?) {
    (dialogInterface as BottomSheetDialog).apply {
      val bottomSheet =
        findViewById<FrameLayout>(R.id.design_bottom_sheet)
      // If the dialog has no design_bottom_sheet view, nothing happens.
      bottomSheet?.let {
        val behavior = BottomSheetBehavior.from(it)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
      }
    }
  }
}
