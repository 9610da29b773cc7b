/*
 * Keeps the latest showMessage and the latest showError separately, for replay to views that
 * attach later.
 */
package app.ui.mvp

import base.CommandViewState
import moxy.viewstate.strategy.AddToEndSingleStrategy

class MessageViewState : CommandViewState<MessageView>(), MessageView {
    override fun showMessage(title: String?, message: String?) = command("showMessage", AddToEndSingleStrategy::class) { it.showMessage(title, message) }
    override fun showError(message: String) = command("showError", AddToEndSingleStrategy::class) { it.showError(message) }
}
