/*
 * Confirmation callback: invoking it makes the fragment's presenter delete the order currently
 * shown.
 */
package com.gartebex.ui.main.history.historyDetails

import androidx.appcompat.app.AlertDialog

internal class DeleteConfirmListener(
    private val fragment: HistoryDetailsFragment
) : (AlertDialog) -> Unit {
    override fun invoke(dialog: AlertDialog) {
        fragment.presenter.deleteOrder()
    }
}
