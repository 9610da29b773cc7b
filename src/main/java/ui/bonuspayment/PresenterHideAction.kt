/*
 * A no-argument callback that asks the presenter's current view, if any, to hide the keyboard.
 */
package ui.bonuspayment

class PresenterHideAction(
    private val presenter: BonusPaymentPresenter
) : () -> Unit {

    override fun invoke() {
        presenter.view?.hideKeyboard()
    }

}
