/*
 * Declares the commands a presenter sends to the order-in-progress screen, plus a hand-written
 * view state that records them. The Moxy strategy annotations on OrderProcessingView say which
 * calls survive a detached view. The class default keeps the latest call of each method, and
 * OneExecutionStateStrategy calls run once and are then dropped. SkipStrategy calls reach only a
 * view attached at that moment, and tagged calls replace any earlier call that shares their tag.
 * OrderProcessingViewState implements the same interface by passing every call to command with a
 * tag and strategy class that mirror those annotations, so replay to a reattached view follows the
 * same rules.
 */
package views

import androidx.annotation.StringRes
import customization.MapCustomizing
import base.CommandViewState
import java.math.BigDecimal
import java.util.Locale
import model.OrderInfo
import models.OrderCost
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import order.OrderState

/** The order-in-progress screen (OrderProcessingFragment). */
@StateStrategyType(AddToEndSingleStrategy::class)
interface OrderProcessingView : MvpView {
    /**
     * Falls under the interface-wide AddToEndSingleStrategy, so a newer call replaces the stored
     * one and a reattached view sees only the latest order state.
     */
    fun updateUIScreen(orderState: OrderState)
    fun updateOrderStatus(orderState: OrderState, orderTime: String)
    fun hideSearchAnimation()
    /**
     * Runs once, so a message shown to one view is not shown again when the screen is recreated.
     */
    @StateStrategyType(OneExecutionStateStrategy::class) fun showMessage(@StringRes idMessage: Int)
    fun setRegNum(formatRegNum: String)
    fun setItemBrand(alias: String)
    fun setItemColor(color: String)
    fun showOrderStateItemCarCont(visible: Boolean)
    fun setSearchInfo(valueDopInfoCar: String)
    fun setPaymentText(paymentText: String)
    fun setPayIcon(id: Int)
    /**
     * The cost arrives as separate string parts: currency sign, prefix and two value pieces. Each
     * part is stored under its own method-name tag, so updating only one part leaves the others at
     * their last values.
     */
    fun setCostCurrency(sign: String)
    fun setCostValueRub(valueSummRub: String)
    fun setCostValueKop(valueSummKop: String)
    fun setCostPrefix(prefixText: String)
    fun setBonusesPaid(bonuses: String)
    fun setCostPrefixTextSize(dimension: Float, unit: Int)
    fun setRouteComment(comment: String)
    /**
     * Show and hide share the tag "controls", so only the last of the pair is kept; calling hide
     * and then show while detached restores the view with the controls shown.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "controls") fun hideOrderControls()
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "controls") fun showOrderControls()
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "call") fun hideCallButton()
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "call") fun showCallButton()
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "chat") fun showChatButton()
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "chat") fun hideChatButton()
    /**
     * The badge has its own tag, separate from "chat", so hiding the chat button does not replace
     * a stored showChatBadge.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "badge") fun showChatBadge()
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "badge") fun hideChatBadge()
    /**
     * Dialog and dial commands run once; if no view is attached, they are held until one attaches
     * and are then dropped, so recreating the screen does not reopen the dialog or redial.
     */
    @StateStrategyType(OneExecutionStateStrategy::class) fun showCallTypeDialog(locale: Locale)
    @StateStrategyType(OneExecutionStateStrategy::class) fun showCallDriverDialog()
    @StateStrategyType(OneExecutionStateStrategy::class) fun showCallDriverError()
    @StateStrategyType(OneExecutionStateStrategy::class) fun showDeleteRouteDialog()
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showChangeOrderParamsDialog(currentOrderState: OrderState, hidePaymentMethod: Boolean)
    /**
     * Skipped when no view is attached, so it clears dialogs only on the view present now and
     * leaves no entry to replay.
     */
    @StateStrategyType(SkipStrategy::class) fun resetOrderDialogs()
    @StateStrategyType(OneExecutionStateStrategy::class) fun dialPhone(inputPhone: String)
    fun setBottomSheetState(state: Int)
    // The fix-price dialog's views exist only while its scene is shown: these run only on a live view.
    @StateStrategyType(SkipStrategy::class) fun updateFixPrices(cost: OrderCost, costChangeStep: BigDecimal, currencySign: String)
    @StateStrategyType(SkipStrategy::class) fun showFixedCost(fixedCost: BigDecimal, currencySign: String)
    @StateStrategyType(SkipStrategy::class) fun showFixPriceDialog()
    @StateStrategyType(SkipStrategy::class) fun hideFixPriceButton()
    /**
     * Unlike the fix-price dialog commands above, scene visibility is tagged and kept, so a
     * recreated view gets the scene shown or hidden as last set, but not the prices inside it.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "fixScene") fun showFixPriceScene()
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "fixScene") fun hideFixPriceScene()
    fun showMapFragment()
    /** The order's stops, route and car on the map that showMapFragment added. */
    fun showOrderOnMap(mapCustomizing: MapCustomizing)
    fun showOrderCheck(orderInfo: OrderInfo)
}

/**
 * Each override wraps the call in a lambda that receives the target view and hands it to command
 * with a tag and one of four strategy classes. Untagged commands use their method name as the tag,
 * matching Moxy's default for AddToEndSingleStrategy, while tagged pairs pass the shared tag from
 * the interface annotation.
 */
class OrderProcessingViewState : CommandViewState<OrderProcessingView>(), OrderProcessingView {
    /**
     * Aliases for the four strategy classes used in the interface annotations, so each override
     * passes the same strategy its interface method declares.
     */
    private val single = AddToEndSingleStrategy::class
    private val once = OneExecutionStateStrategy::class
    private val skip = SkipStrategy::class
    private val tagged = AddToEndSingleTagStrategy::class

    override fun updateUIScreen(orderState: OrderState) = command("updateUIScreen", single) { it.updateUIScreen(orderState) }
    override fun updateOrderStatus(orderState: OrderState, orderTime: String) =
        command("updateOrderStatus", single) { it.updateOrderStatus(orderState, orderTime) }
    override fun hideSearchAnimation() = command("hideSearchAnimation", single) { it.hideSearchAnimation() }
    override fun showMessage(idMessage: Int) = command("showMessage", once) { it.showMessage(idMessage) }
    override fun setRegNum(formatRegNum: String) = command("setRegNum", single) { it.setRegNum(formatRegNum) }
    override fun setItemBrand(alias: String) = command("setItemBrand", single) { it.setItemBrand(alias) }
    override fun setItemColor(color: String) = command("setItemColor", single) { it.setItemColor(color) }
    override fun showOrderStateItemCarCont(visible: Boolean) =
        command("showOrderStateItemCarCont", single) { it.showOrderStateItemCarCont(visible) }
    override fun setSearchInfo(valueDopInfoCar: String) = command("setSearchInfo", single) { it.setSearchInfo(valueDopInfoCar) }
    override fun setPaymentText(paymentText: String) = command("setPaymentText", single) { it.setPaymentText(paymentText) }
    override fun setPayIcon(id: Int) = command("setPayIcon", single) { it.setPayIcon(id) }
    override fun setCostCurrency(sign: String) = command("setCostCurrency", single) { it.setCostCurrency(sign) }
    override fun setCostValueRub(valueSummRub: String) = command("setCostValueRub", single) { it.setCostValueRub(valueSummRub) }
    override fun setCostValueKop(valueSummKop: String) = command("setCostValueKop", single) { it.setCostValueKop(valueSummKop) }
    override fun setCostPrefix(prefixText: String) = command("setCostPrefix", single) { it.setCostPrefix(prefixText) }
    override fun setBonusesPaid(bonuses: String) = command("setBonusesPaid", single) { it.setBonusesPaid(bonuses) }
    override fun setCostPrefixTextSize(dimension: Float, unit: Int) =
        command("setCostPrefixTextSize", single) { it.setCostPrefixTextSize(dimension, unit) }
    override fun setRouteComment(comment: String) = command("setRouteComment", single) { it.setRouteComment(comment) }
    /**
     * The hide and show overrides pass the shared tag "controls" rather than their method names,
     * so the stored queue holds at most one of the pair.
     */
    override fun hideOrderControls() = command("controls", tagged) { it.hideOrderControls() }
    override fun showOrderControls() = command("controls", tagged) { it.showOrderControls() }
    override fun hideCallButton() = command("call", tagged) { it.hideCallButton() }
    override fun showCallButton() = command("call", tagged) { it.showCallButton() }
    override fun showChatButton() = command("chat", tagged) { it.showChatButton() }
    override fun hideChatButton() = command("chat", tagged) { it.hideChatButton() }
    override fun showChatBadge() = command("badge", tagged) { it.showChatBadge() }
    override fun hideChatBadge() = command("badge", tagged) { it.hideChatBadge() }
    override fun showCallTypeDialog(locale: Locale) = command("showCallTypeDialog", once) { it.showCallTypeDialog(locale) }
    override fun showCallDriverDialog() = command("showCallDriverDialog", once) { it.showCallDriverDialog() }
    override fun showCallDriverError() = command("showCallDriverError", once) { it.showCallDriverError() }
    override fun showDeleteRouteDialog() = command("showDeleteRouteDialog", once) { it.showDeleteRouteDialog() }
    override fun showChangeOrderParamsDialog(currentOrderState: OrderState, hidePaymentMethod: Boolean) =
        command("showChangeOrderParamsDialog", once) { it.showChangeOrderParamsDialog(currentOrderState, hidePaymentMethod) }
    /**
     * resetOrderDialogs and the fix-price commands use skip and are not stored, so a view attached
     * later never receives them.
     */
    override fun resetOrderDialogs() = command("resetOrderDialogs", skip) { it.resetOrderDialogs() }
    override fun dialPhone(inputPhone: String) = command("dialPhone", once) { it.dialPhone(inputPhone) }
    override fun setBottomSheetState(state: Int) = command("setBottomSheetState", single) { it.setBottomSheetState(state) }
    override fun updateFixPrices(cost: OrderCost, costChangeStep: BigDecimal, currencySign: String) =
        command("updateFixPrices", skip) { it.updateFixPrices(cost, costChangeStep, currencySign) }
    override fun showFixedCost(fixedCost: BigDecimal, currencySign: String) =
        command("showFixedCost", skip) { it.showFixedCost(fixedCost, currencySign) }
    override fun showFixPriceDialog() = command("showFixPriceDialog", skip) { it.showFixPriceDialog() }
    override fun hideFixPriceButton() = command("hideFixPriceButton", skip) { it.hideFixPriceButton() }
    /**
     * The scene pair shares the "fixScene" tag, so at most one of show or hide stays queued.
     */
    override fun showFixPriceScene() = command("fixScene", tagged) { it.showFixPriceScene() }
    override fun hideFixPriceScene() = command("fixScene", tagged) { it.hideFixPriceScene() }
    override fun showMapFragment() = command("showMapFragment", single) { it.showMapFragment() }
    override fun showOrderOnMap(mapCustomizing: MapCustomizing) = command("showOrderOnMap", single) { it.showOrderOnMap(mapCustomizing) }
    override fun showOrderCheck(orderInfo: OrderInfo) = command("showOrderCheck", single) { it.showOrderCheck(orderInfo) }
}
