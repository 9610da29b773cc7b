package rating

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.gartebex.client.millenium.R

/** Asks for the rating comment; OK hands the text to [setOnCommentSubmitted]'s callback. */
class RatingDialog : DialogFragment() {
    /** True while the dialog is up (set by the screen before showing it). */
    var isRatingShown = false
    private var onSubmitted: ((String) -> Unit)? = null

    fun setOnCommentSubmitted(callback: (String) -> Unit) {
        onSubmitted = callback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val input = EditText(requireContext()).apply { setHint(R.string.rating_add_comment) }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.rating_comment_title)
            .setView(input)
            .setPositiveButton(R.string.ok) { _, _ -> onSubmitted?.invoke(input.text.toString()) }
            .setNegativeButton(R.string.button_dialog_cancel, null)
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        isRatingShown = false
        super.onDismiss(dialog)
    }
}
