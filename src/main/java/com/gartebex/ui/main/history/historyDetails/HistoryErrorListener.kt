/*
 * Logs a failed track fetch and leaves the details screen unchanged.
 */
package com.gartebex.ui.main.history.historyDetails

import logging.Logger

internal class HistoryErrorListener(
    private val presenter: HistoryDetailsPresenter
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        Logger.log(throwable)
    }
}
