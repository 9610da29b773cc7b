/*
 * Timer finish action that ticks the view, then restarts the presenter's timer.
 */
package com.gartebex.ui.main.testMap

internal class TestMapStartAction(private val presenter: TestMapPresenter) : () -> Unit {
    override fun invoke() {
        presenter.viewState.onTick()
        TestMapPresenter.runInitialTask(presenter)
    }
}
