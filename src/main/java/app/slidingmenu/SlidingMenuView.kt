/*
 * Commands from the sliding menu presenter to its view, with Moxy strategies deciding what is
 * replayed when a view reattaches. By default the latest call of each command is kept and
 * replayed. SkipStrategy commands, such as the loader, error and visibility toggles, are never
 * kept.
 */
package app.slidingmenu

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.SingleStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType

import payment.PaymentMethods

import models.ClientInfo
import model.LoyaltyProgram
import models.MenuItemModel

@StateStrategyType(AddToEndSingleStrategy::class)
interface SlidingMenuView : MvpView {

    @StateStrategyType(SkipStrategy::class)
    fun showLoader()

    @StateStrategyType(SkipStrategy::class)
    fun hideLoader()

    @StateStrategyType(SkipStrategy::class)
    fun showError(errorMessage: String)

    @StateStrategyType(SkipStrategy::class)
    fun showProfileRow()

    @StateStrategyType(SkipStrategy::class)
    fun hideProfileRow()

    @StateStrategyType(SkipStrategy::class)
    fun hideMenuOptions()

    @StateStrategyType(SkipStrategy::class)
    fun showMenuOptions()

    /**
     * This has no annotation, so the last payment dialog request is also replayed to a new view.
     */
    fun showPaymentDialog(paymentMethod: PaymentMethods.PaymentMethod)

    @StateStrategyType(SkipStrategy::class)
    fun showMenuItems(items: List<MenuItemModel>)

    /**
     * SingleStateStrategy clears every stored command before keeping this call, so after
     * showClientName only this call is replayed.
     */
    @StateStrategyType(SingleStateStrategy::class)
    fun showClientName(name: String)

    @StateStrategyType(SkipStrategy::class)
    fun hidePayPrefer()

    @StateStrategyType(SkipStrategy::class)
    fun hideCallDispatcher()

    fun showClientInfo(clientInfo: ClientInfo)

    fun showLoyaltyProgram(loyaltyProgram: LoyaltyProgram)

    @StateStrategyType(SkipStrategy::class)
    fun setBonusVisible(visible: Boolean)

    @StateStrategyType(SkipStrategy::class)
    fun hideBonusBlock()
}
