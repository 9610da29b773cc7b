/*
 * Declares the payment selection screen's MVP view and a hand-written view state that records each
 * call as a named command with a Moxy strategy. The presenter calls the view-state methods, and
 * each builds a command whose lambda repeats the call on the attached view. The strategy passed in
 * each override has to match the annotation on the interface. The list, the selection and the
 * add-option row are kept for replay. hideRefreshing reaches only an attached view, and the two
 * dialogs and the network error run once.
 */
package com.gartebex.ui.main.paymentMethods.selection

import base.CommandViewState
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import payment.PaymentMethods.PaymentMethod

/** The payment selection screen. selectPosition always follows showPaymentMethods (it needs the adapter). */
@StateStrategyType(AddToEndSingleStrategy::class)
interface PaymentSelectionView : MvpView {
    fun showPaymentMethods(paymentMethodList: List<PaymentMethod>)
    fun selectPosition(position: Int)
    fun showAddPaymentOption()
    /**
     * With SkipStrategy the call is dropped when no view is attached, and it is never replayed to
     * a recreated view.
     */
    @StateStrategyType(SkipStrategy::class) fun hideRefreshing()
    /**
     * With OneExecutionStateStrategy a dialog requested while detached is shown on the next attach
     * and then forgotten, so rotating the screen does not open it twice.
     */
    @StateStrategyType(OneExecutionStateStrategy::class) fun showPaymentOptionsDialog(paymentMethod: PaymentMethod)
    @StateStrategyType(OneExecutionStateStrategy::class) fun showPayDebtDialog(paymentMethod: PaymentMethod)
    @StateStrategyType(OneExecutionStateStrategy::class) fun showNetworkError()
}

/**
 * Each command name equals its method name. Under AddToEndSingleStrategy only the newest call of
 * each is kept, so two showPaymentMethods calls leave only the second list for replay.
 */
class PaymentSelectionViewState : CommandViewState<PaymentSelectionView>(), PaymentSelectionView {
    override fun showPaymentMethods(paymentMethodList: List<PaymentMethod>) =
        command("showPaymentMethods", AddToEndSingleStrategy::class) { it.showPaymentMethods(paymentMethodList) }
    override fun selectPosition(position: Int) = command("selectPosition", AddToEndSingleStrategy::class) { it.selectPosition(position) }
    override fun showAddPaymentOption() = command("showAddPaymentOption", AddToEndSingleStrategy::class) { it.showAddPaymentOption() }
    override fun hideRefreshing() = command("hideRefreshing", SkipStrategy::class) { it.hideRefreshing() }
    override fun showPaymentOptionsDialog(paymentMethod: PaymentMethod) =
        command("showPaymentOptionsDialog", OneExecutionStateStrategy::class) { it.showPaymentOptionsDialog(paymentMethod) }
    override fun showPayDebtDialog(paymentMethod: PaymentMethod) =
        command("showPayDebtDialog", OneExecutionStateStrategy::class) { it.showPayDebtDialog(paymentMethod) }
    override fun showNetworkError() = command("showNetworkError", OneExecutionStateStrategy::class) { it.showNetworkError() }
}
