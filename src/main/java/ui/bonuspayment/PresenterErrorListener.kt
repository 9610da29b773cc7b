/*
 * Adapts a presenter into a Throwable callback that forwards each error to onLoadError.
 */
package ui.bonuspayment

class PresenterErrorListener(
    private val presenter: BonusPaymentPresenter
) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        presenter.onLoadError(error)
    }

}
