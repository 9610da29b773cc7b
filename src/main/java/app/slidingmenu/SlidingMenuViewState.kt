/*
 * Forwards each SlidingMenuView call through CommandViewState.command with a strategy chosen per
 * method. SkipStrategy calls reach only the views attached at the time and are not kept.
 * AddToEndSingle calls keep the latest call of each method for replay. showClientName uses
 * SingleStateStrategy, which empties the kept queue and keeps only itself.
 */
package app.slidingmenu

import base.CommandViewState
import model.LoyaltyProgram
import models.ClientInfo
import models.MenuItemModel
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.SingleStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import payment.PaymentMethods

/** Moxy view state of [SlidingMenuView] (hand-written glue, see base/MoxyGlue.kt). */
class SlidingMenuViewState : CommandViewState<SlidingMenuView>(), SlidingMenuView {
    /**
     * Skip commands: a view that attaches after a showLoader never sees it, nor the hideLoader
     * that follows.
     */
    override fun showLoader() = command("showLoader", SkipStrategy::class) { it.showLoader() }
    override fun hideLoader() = command("hideLoader", SkipStrategy::class) { it.hideLoader() }
    override fun showError(errorMessage: String) = command("showError", SkipStrategy::class) { it.showError(errorMessage) }
    override fun showProfileRow() = command("showProfileRow", SkipStrategy::class) { it.showProfileRow() }
    override fun hideProfileRow() = command("hideProfileRow", SkipStrategy::class) { it.hideProfileRow() }
    override fun hideMenuOptions() = command("hideMenuOptions", SkipStrategy::class) { it.hideMenuOptions() }
    override fun showMenuOptions() = command("showMenuOptions", SkipStrategy::class) { it.showMenuOptions() }
    /**
     * command() turns this strategy into the tag strategy, so a newer payment dialog replaces the
     * kept one while showClientInfo and showLoyaltyProgram stay.
     */
    override fun showPaymentDialog(paymentMethod: PaymentMethods.PaymentMethod) =
        command("showPaymentDialog", AddToEndSingleStrategy::class) { it.showPaymentDialog(paymentMethod) }
    override fun showMenuItems(items: List<MenuItemModel>) = command("showMenuItems", SkipStrategy::class) { it.showMenuItems(items) }
    /**
     * Clears every command kept so far. A view attaching after this gets only the name, not the
     * client info or loyalty program recorded earlier.
     */
    override fun showClientName(name: String) = command("showClientName", SingleStateStrategy::class) { it.showClientName(name) }
    override fun hidePayPrefer() = command("hidePayPrefer", SkipStrategy::class) { it.hidePayPrefer() }
    override fun hideCallDispatcher() = command("hideCallDispatcher", SkipStrategy::class) { it.hideCallDispatcher() }
    override fun showClientInfo(clientInfo: ClientInfo) = command("showClientInfo", AddToEndSingleStrategy::class) { it.showClientInfo(clientInfo) }
    override fun showLoyaltyProgram(loyaltyProgram: LoyaltyProgram) =
        command("showLoyaltyProgram", AddToEndSingleStrategy::class) { it.showLoyaltyProgram(loyaltyProgram) }
    override fun setBonusVisible(visible: Boolean) = command("setBonusVisible", SkipStrategy::class) { it.setBonusVisible(visible) }
    override fun hideBonusBlock() = command("hideBonusBlock", SkipStrategy::class) { it.hideBonusBlock() }
}
