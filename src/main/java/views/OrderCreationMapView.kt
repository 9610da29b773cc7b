/*
 * Declares the commands the order-creation map screen takes, and a view state that forwards them.
 * Each interface method carries a Moxy strategy, and the view state repeats it: it passes MvTag
 * where the interface uses AddToEndSingleTagStrategy, MvOnce for OneExecutionStateStrategy and
 * MvSkip for SkipStrategy. Tagged commands keep their latest state for a re-attached view,
 * one-shot ones run a single time, and skipped ones are dropped while no view is attached.
 */
package views

import app.osm.map.MapScreenView
import base.MapScreenViewState
import base.MvOnce
import base.MvSkip
import base.MvTag
import com.gartebex.ui.main.orderCreation.TariffItem
import model.AddressItem2
import models.GpsPosition
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import payment.PaymentMethods

/**
 * Order creation over the map: addresses, route, tariffs, options, payment, order time and the order
 * button; dialogs run once. showMessage shows a non-blank text briefly (the tariff callbacks send "").
 */
interface OrderCreationMapView : MapScreenView {
    /**
     * The options count has its own tag, so only the latest text survives a re-attach.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "setOptionsCount") fun setOptionsCount(text: String)
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "addDestination") fun hideAddDestinationButton()
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "addDestination") fun showAddDestinationButton()
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "routeInformation") fun showRouteInformation(distance: String)
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "routeInformation") fun hideRouteInformation()
    /**
     * Opening the bonus sheet runs once per call and is not repeated when the screen is
     * re-created.
     */
    @StateStrategyType(OneExecutionStateStrategy::class) fun showBonusPayment()
    /**
     * The view may get any PaymentMethods subclass here, from Card to DebtPaymentMethod, and must
     * tell them apart itself.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "showPaymentMethod") fun showPaymentMethod(typePaymentMethod: PaymentMethods.PaymentMethod)
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "locateMe") fun disableLocateMe()
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "locateMe") fun enableLocateMe()
    /**
     * The permission request and the settings check each run once per call, so a rotation does not
     * ask again.
     */
    @StateStrategyType(OneExecutionStateStrategy::class) fun requestLocationPermission()
    @StateStrategyType(OneExecutionStateStrategy::class) fun checkLocationSettings()
    /**
     * Null is allowed for the text under the order button. The latest value, null or not, is what
     * a re-attach shows.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "setOrderButtonBottomText") fun setOrderButtonBottomText(text: String?)
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "orderButtonText") fun setSendButtonText()
    /**
     * The send and book labels share "orderButtonText", so the button shows whichever of the two
     * was set last.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "orderButtonText") fun setBookButtonText()
    /**
     * A map refresh sent while no view is attached is lost, and the next attach does not redo it.
     */
    @StateStrategyType(SkipStrategy::class) fun refreshMap()
    /**
     * Only the latest route and its address points are kept for a re-attach, and a new call
     * replaces both lists.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "showRoute") fun showRoute(route: List<GpsPosition>, addressPositionList: List<GpsPosition>)
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "orderTimer") fun showOrderTimer(timestamp: String)
    /**
     * Showing and hiding the order timer share "orderTimer", so a hidden timer stays hidden after
     * a re-attach.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "orderTimer") fun hideOrderTimer()
    /**
     * The debt, low-funds and price-change dialogs each show once per call and are not repeated on
     * a later re-attach.
     */
    @StateStrategyType(OneExecutionStateStrategy::class) fun showInDebtDialog()
    @StateStrategyType(OneExecutionStateStrategy::class) fun showNotEnoughMoneyDialog()
    @StateStrategyType(OneExecutionStateStrategy::class) fun showPriceChangeDialog()
    /**
     * Three calls share "cityDestination": showing the address, hiding the address and hiding the
     * whole block. Only the last of them is replayed.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "cityDestination") fun showCityDestinationAddress(text: String)
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "cityDestination") fun hideCityDestinationAddress()
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "cityDestination") fun hideCityDestination()
    /**
     * The destination name colour has a tag separate from the name text, so a colour survives a
     * later text change.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "setDestinationNameColor") fun setDestinationNameColor(colorRes: Int)
    /**
     * A name resource and an indexed address share "destinationName", so on replay either one
     * replaces the other.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "destinationName") fun setDestinationNameText(nameRes: Int)
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "destinationName") fun showDestinationAddress(index: Int, text: String)
    /**
     * Only the latest departure address and its edit flag are replayed.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "showDepartureAddress") fun showDepartureAddress(clientAddress: AddressItem2, isEdit: Boolean)
    /**
     * The tariff description is skipped when no view is attached, while showTariffs is tagged. A
     * re-attached view therefore gets the tariff list back but not the open description.
     */
    @StateStrategyType(SkipStrategy::class) fun showTariffDescription(position: Int, tariffs: MutableList<TariffItem>)
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "showTariffs") fun showTariffs(position: Int, tariffs: MutableList<TariffItem>)
    @StateStrategyType(SkipStrategy::class) fun hideTariffPulseAnimation()
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "setCommentCheckMarkVisible") fun setCommentCheckMarkVisible(isVisible: Boolean)
    /**
     * Under SkipStrategy, messages, balance errors and order-view refreshes reach only a view that
     * is attached at that moment.
     */
    @StateStrategyType(SkipStrategy::class) fun showMessage(message: String)
    @StateStrategyType(SkipStrategy::class) fun showBalanceError()
    @StateStrategyType(SkipStrategy::class) fun refreshOrderView()
}

/** Paired show/hide commands share a tag, so only the latest of each pair is replayed. */
class OrderCreationMapViewState : MapScreenViewState<OrderCreationMapView>(), OrderCreationMapView {
    /**
     * Each tagged command passes its interface tag as the name, so a new tagged command needs the
     * same string in both places.
     */
    override fun setOptionsCount(text: String) = command("setOptionsCount", MvTag) { it.setOptionsCount(text) }
    override fun hideAddDestinationButton() = command("addDestination", MvTag) { it.hideAddDestinationButton() }
    override fun showAddDestinationButton() = command("addDestination", MvTag) { it.showAddDestinationButton() }
    override fun showRouteInformation(distance: String) = command("routeInformation", MvTag) { it.showRouteInformation(distance) }
    override fun hideRouteInformation() = command("routeInformation", MvTag) { it.hideRouteInformation() }
    /**
     * Commands without a tag, whether one-shot or skipped, use their own method name.
     */
    override fun showBonusPayment() = command("showBonusPayment", MvOnce) { it.showBonusPayment() }
    override fun showPaymentMethod(typePaymentMethod: PaymentMethods.PaymentMethod) = command("showPaymentMethod", MvTag) { it.showPaymentMethod(typePaymentMethod) }
    override fun disableLocateMe() = command("locateMe", MvTag) { it.disableLocateMe() }
    override fun enableLocateMe() = command("locateMe", MvTag) { it.enableLocateMe() }
    override fun requestLocationPermission() = command("requestLocationPermission", MvOnce) { it.requestLocationPermission() }
    override fun checkLocationSettings() = command("checkLocationSettings", MvOnce) { it.checkLocationSettings() }
    override fun setOrderButtonBottomText(text: String?) = command("setOrderButtonBottomText", MvTag) { it.setOrderButtonBottomText(text) }
    /**
     * setSendButtonText and setBookButtonText both pass "orderButtonText", matching the interface,
     * even though the method names differ.
     */
    override fun setSendButtonText() = command("orderButtonText", MvTag) { it.setSendButtonText() }
    override fun setBookButtonText() = command("orderButtonText", MvTag) { it.setBookButtonText() }
    override fun refreshMap() = command("refreshMap", MvSkip) { it.refreshMap() }
    override fun showRoute(route: List<GpsPosition>, addressPositionList: List<GpsPosition>) = command("showRoute", MvTag) { it.showRoute(route, addressPositionList) }
    override fun showOrderTimer(timestamp: String) = command("orderTimer", MvTag) { it.showOrderTimer(timestamp) }
    override fun hideOrderTimer() = command("orderTimer", MvTag) { it.hideOrderTimer() }
    override fun showInDebtDialog() = command("showInDebtDialog", MvOnce) { it.showInDebtDialog() }
    override fun showNotEnoughMoneyDialog() = command("showNotEnoughMoneyDialog", MvOnce) { it.showNotEnoughMoneyDialog() }
    override fun showPriceChangeDialog() = command("showPriceChangeDialog", MvOnce) { it.showPriceChangeDialog() }
    override fun showCityDestinationAddress(text: String) = command("cityDestination", MvTag) { it.showCityDestinationAddress(text) }
    override fun hideCityDestinationAddress() = command("cityDestination", MvTag) { it.hideCityDestinationAddress() }
    /**
     * hideCityDestination also passes "cityDestination", the same name as the other two
     * city-destination calls.
     */
    override fun hideCityDestination() = command("cityDestination", MvTag) { it.hideCityDestination() }
    override fun setDestinationNameColor(colorRes: Int) = command("setDestinationNameColor", MvTag) { it.setDestinationNameColor(colorRes) }
    override fun setDestinationNameText(nameRes: Int) = command("destinationName", MvTag) { it.setDestinationNameText(nameRes) }
    /**
     * showDestinationAddress passes "destinationName", the tag it shares with
     * setDestinationNameText.
     */
    override fun showDestinationAddress(index: Int, text: String) = command("destinationName", MvTag) { it.showDestinationAddress(index, text) }
    override fun showDepartureAddress(clientAddress: AddressItem2, isEdit: Boolean) = command("showDepartureAddress", MvTag) { it.showDepartureAddress(clientAddress, isEdit) }
    override fun showTariffDescription(position: Int, tariffs: MutableList<TariffItem>) = command("showTariffDescription", MvSkip) { it.showTariffDescription(position, tariffs) }
    /**
     * showTariffs uses its own tag, "showTariffs", while the description beside it goes through
     * MvSkip.
     */
    override fun showTariffs(position: Int, tariffs: MutableList<TariffItem>) = command("showTariffs", MvTag) { it.showTariffs(position, tariffs) }
    override fun hideTariffPulseAnimation() = command("hideTariffPulseAnimation", MvSkip) { it.hideTariffPulseAnimation() }
    override fun setCommentCheckMarkVisible(isVisible: Boolean) = command("setCommentCheckMarkVisible", MvTag) { it.setCommentCheckMarkVisible(isVisible) }
    override fun showMessage(message: String) = command("showMessage", MvSkip) { it.showMessage(message) }
    override fun showBalanceError() = command("showBalanceError", MvSkip) { it.showBalanceError() }
    override fun refreshOrderView() = command("refreshOrderView", MvSkip) { it.refreshOrderView() }
}
