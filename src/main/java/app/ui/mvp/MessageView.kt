/*
 * Moxy view for a titled message or an error; each command's latest call is replayed to a
 * reattached view.
 */
package app.ui.mvp

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

@StateStrategyType(AddToEndSingleStrategy::class)
interface MessageView : MvpView {

    fun showMessage(title: String?, message: String?)

    fun showError(message: String)
}
