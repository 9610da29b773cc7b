/*
 * Logs the error only, so a failed orders check opens no screen.
 */
package com.gartebex.ui.main.history.historyDetails

import logging.Logger

internal object LogErrorHandler : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        Logger.log(throwable)
    }
}
