package dialogs

import android.content.Context
import androidx.appcompat.app.AlertDialog
import app.slidingmenu.ActionClickListener

/**
 * Builds a confirm dialog: title, message, a positive button with its action and an optional
 * negative one. The screens name the same setters in several forms; all are here.
 */
class ConfirmDialogBuilder(private val context: Context) {
    private var title: String? = null
    private var message: String? = null
    private var negativeText: String? = null
    private var positiveText: String? = null
    private var onPositive: ((AlertDialog) -> Unit)? = null
    private var onNegative: (() -> Unit)? = null

    fun setTitle(text: String) = apply { title = text }
    fun title(text: String) = setTitle(text)
    fun setMessage(text: String) = apply { message = text }
    fun message(text: String) = setMessage(text)
    fun setNegativeText(text: String) = apply { negativeText = text }
    fun setNegativeButton(text: String) = setNegativeText(text)
    fun declineText(text: String) = setNegativeText(text)
    fun setPositiveText(text: String) = apply { positiveText = text }
    fun setPositiveButton(text: String) = setPositiveText(text)
    fun confirmText(text: String) = setPositiveText(text)
    fun setOnPositiveClickListener(action: (AlertDialog) -> Unit) = apply { onPositive = action }
    fun setPositiveListener(action: () -> Unit) = setOnPositiveClickListener { action() }
    fun setPositiveAction(action: () -> Unit) = setPositiveListener(action)
    fun withOnConfirm(action: () -> Unit) = setPositiveListener(action)
    fun setNegativeAction(action: () -> Unit) = apply { onNegative = action }
    fun withOnDecline(action: () -> Unit) = setNegativeAction(action)

    /** The dialog; the negative button shows only when it has a text. */
    fun build(): AlertDialogHolder {
        val builder = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveText ?: context.getString(android.R.string.ok), null)
        negativeText?.let { builder.setNegativeButton(it) { _, _ -> onNegative?.invoke() } }
        val dialog = builder.create()
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(ActionClickListener(2, this, dialog))
        }
        return AlertDialogHolder(dialog)
    }

    fun create() = build()

    companion object {
        /** The positive button's click: runs the positive action, then closes the dialog. */
        fun onDialogButtonClick(builder: ConfirmDialogBuilder, dialog: AlertDialog) {
            builder.onPositive?.invoke(dialog)
            dialog.dismiss()
        }
    }
}

/** A built dialog that a screen shows and dismisses. */
class AlertDialogHolder(val dialog: AlertDialog) {
    fun show() = dialog.show()
    fun dismiss() = dialog.dismiss()
}
