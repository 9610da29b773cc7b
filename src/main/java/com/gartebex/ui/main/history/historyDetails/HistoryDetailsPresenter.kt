/*
 * Drives the order-history details screen. Once setOrder has stored the short order, each
 * attachView requests its finished status; applyOrderInfo keeps that status, fills the view and,
 * on the first status only, starts the track fetch that applyHistoryResponse turns into map data.
 * repeatRoute and reverseRoute seed the active order from the stored status's first or last
 * address, then wait for an address-selection event to rebuild departure and destinations and pick
 * the next screen. setOrder must run before attach for anything to load, and the route actions do
 * nothing until a status has arrived.
 */
package com.gartebex.ui.main.history.historyDetails

import logging.Logger
import customization.ErrorInfo
import bus.OrderChangedEvent
import bus.RxBusCommon
import app.data.repository.ActiveOrderStore
import app.data.repository.HistoryRepository
import app.data.repository.OrderRepository
import com.gartebex.ui.common.base.BasePresenter
import com.gartebex.ui.navigation.AddressDestinationScreen
import com.gartebex.ui.navigation.FailScreen
import com.gartebex.ui.navigation.FailScreenData
import com.gartebex.ui.navigation.GeocodingScreenData
import com.gartebex.ui.navigation.OneScreenOrderCreation
import com.gartebex.ui.navigation.OrderCreationScreen
import domain.AppSettings
import app.data.repository.LocationSource
import domain.OrderInfoUseCase
import domain.UserState
import utils.ViewUtils
import mappers.LocationMapper
import moxy.InjectViewState
import model.HistoryResponse
import model.AddressSelectedEvent
import models.GpsPosition
import model.OrderStatus
import model.PaymentType
import model.ShortOrderInfo
import ru.terrakok.cicerone.Router
import java.util.Collections

@InjectViewState
class HistoryDetailsPresenter(
    private val router: Router,
    private val rxBusCommon: RxBusCommon,
    private val userState: UserState,
    private val orderUseCase: ActiveOrderStore,
    private val historyUseCase: HistoryRepository,
    private val locationUseCase: LocationSource,
    private val orderProcessingUseCase: OrderRepository,
    private val orderInfoUseCase: OrderInfoUseCase,
    private val settings: AppSettings
) : BasePresenter<OrdersView>() {
    /**
     * Short order set by setOrder; while null, attaching, track loading and deletion all do
     * nothing.
     */
    private var order: ShortOrderInfo? = null
    /**
     * Latest full status, overwritten by every applyOrderInfo call; route actions and the
     * route-failure screen read it.
     */
    private var orderInfo: OrderStatus? = null
    /**
     * Latch for the one-time work in applyOrderInfo; it is never reset, so it holds for the
     * presenter's lifetime.
     */
    private var detailsShown = false

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // Any order change reloads only the track; the status is refetched only on the next
        // attach.
        subscribeToEvent(rxBusCommon, OrderChangedEvent::class.java) {
            loadOrderInfo()
        }
    }

    override fun attachView(view: OrdersView) {
        super.attachView(view)
        // Runs on every attach, so a re-attached view gets a fresh status; results go to
        // applyOrderInfo and failures replace the screen through handleLoadError.
        order?.let { current ->
            subscribe(
                orderProcessingUseCase.getOrderInfoFinished(current.id),
                OrderInfoListener(this),
                OrderInfoErrorListener(this)
            )
        }
    }

    /**
     * Track fetch whose failures are only logged, so the screen keeps its last data.
     */
    private fun loadOrderInfo() {
        order?.let { current ->
            subscribe(
                orderInfoUseCase.getOrderInfo(current.id),
                HistoryResponseListener(this),
                HistoryErrorListener(this)
            )
        }
    }

    fun closeWithLoading() {
        viewState.hideLoading()
        viewState?.showError(
            ErrorInfo(
                viewAfterClose = true
            )
        )
        router.exit()
    }

    /**
     * Failure is only logged and the screen stays open; on success the id is recorded as selected
     * in the history repository before leaving.
     */
    fun deleteOrder() {
        order?.let { current ->
            subscribeCompletable(
                historyUseCase.deleteHistoryOrder(current.id),
                {
                    historyUseCase.setSelectedId(order?.id)
                    router.exit()
                },
                LogErrorAction
            )
        }
    }

    /**
     * Returns silently if no status has arrived, the address list is empty or the first point has
     * no position; otherwise handleAddressSelected runs with the stored order kept.
     */
    fun repeatRoute() {
        val firstPoint = orderInfo?.addresses?.firstOrNull()?.point ?: return
        val position = firstPoint.position ?: return
        val location = LocationMapper.toLocation(position)
        orderUseCase.setAddress(firstPoint)
        locationUseCase.updateLocation(location)
        subscribe(
            userState.observeAddressSelection(),
            { handleAddressSelected(it, false) },
            { handleOrderFailure(it) }
        )
    }

    /**
     * Mirror of repeatRoute starting from the last address, with handleAddressSelected reversing
     * the list.
     */
    fun reverseRoute() {
        val lastPoint = orderInfo?.addresses?.lastOrNull()?.point ?: return
        val position = lastPoint.position ?: return
        val location = LocationMapper.toLocation(position)
        orderUseCase.setAddress(lastPoint)
        // Only the reversed route clears the session.
        orderUseCase.clearSession()
        locationUseCase.updateLocation(location)
        subscribe(
            userState.observeAddressSelection(),
            { handleAddressSelected(it, true) },
            { handleOrderFailure(it) }
        )
    }

    private fun handleAddressSelected(event: AddressSelectedEvent, last: Boolean) {
        // A stub event only shows its optional text; the route and navigation stay untouched.
        if (event.kind == "stub") {
            val text = event.text
            if (text != null) {
                viewState.showMessage(text)
            }
            return
        } else {
            // If no status is stored, departure and destinations stay as they were, yet tracking
            // still stops and navigation still happens.
            val addresses = orderInfo?.addresses?.let { ArrayList(it) }
            if (addresses != null) {
                if (last) {
                    // A copy is reversed, so the first entry read below is the original last point,
                    // e.g. [A, B, C] becomes [C, B, A] and C is saved; the order's list stays.
                    Collections.reverse(addresses)
                }
                val selectedAddress = addresses.firstOrNull()
                if (selectedAddress != null) {
                    orderUseCase.saveDeparture(selectedAddress)
                }
                // Cleared after the departure is saved and before re-adding, so points from an
                // earlier route never remain.
                orderUseCase.clearDestinations()
                // Only the first occurrence of the selected address is skipped
                var isFirst = true
                val iterator = addresses.iterator()
                while (iterator.hasNext()) {
                    val address = iterator.next()
                    // For example [A, B, A] gives departure A and destinations B and A.
                    if (address == selectedAddress && isFirst) {
                        isFirst = false
                        continue
                    }
                    orderUseCase.addDestination(address)
                }
            }
            orderUseCase.stopTracking()
            // Advanced payment with no destinations goes straight to destination entry in both
            // modes.
            val hasDestinations = orderUseCase.destinationPoints.isEmpty().not()
            // The store is read after the rebuild, so a one-address order such as [A] leaves no
            // destinations and an advanced payment opens destination entry.
            val isAdvanced = userState.getPaymentType() == PaymentType.ADVANCED
            if (settings.isOneScreenEnabled()) {
                if (isAdvanced && hasDestinations.not()) {
                    openAddressDestination()
                } else {
                    // The fetched order list decides between returning to and pushing the
                    // one-screen creation; a fetch failure is only logged and nothing opens.
                    subscribe(
                        orderProcessingUseCase.getOrders(),
                        OrdersCheckListener(this),
                        LogErrorHandler
                    )
                }
            } else if (isAdvanced && hasDestinations.not()) {
                openAddressDestination()
            } else {
                router.navigateTo(OrderCreationScreen("historyItemDetailsFragment"))
            }
        }
    }

    /**
     * With no orders, backTo unwinds the stack to that screen instead of pushing another copy on
     * top.
     */
    internal fun openOrderCreation(noOrders: Boolean) {
        if (noOrders) {
            router.backTo(OneScreenOrderCreation())
        } else {
            router.navigateTo(OneScreenOrderCreation())
        }
    }

    private fun openAddressDestination() {
        val screenData = GeocodingScreenData(
            screenKey = "historyItemDetailsFragment",
            previousScreenKey = "historyItemDetailsFragment"
        )
        router.navigateTo(AddressDestinationScreen(data = screenData))
    }

    /**
     * Passes the full status to the fail screen and replaces this screen, so back does not return
     * to the details.
     */
    private fun handleOrderFailure(throwable: Throwable) {
        Logger.log(throwable)
        val failScreenData = FailScreenData(
            screenTag = "historyItemDetailsFragment",
            item = orderInfo,
            errorText = ViewUtils.errorMessage(throwable)
        )
        router.replaceScreen(FailScreen(data = failScreenData))
    }

    /**
     * Passes the short order, since the status may not have loaded yet, and replaces this screen.
     */
    internal fun handleLoadError(throwable: Throwable) {
        Logger.log(throwable)
        val failScreenData = FailScreenData(
            screenTag = "historyItemDetailsFragment",
            item = order,
            errorText = ViewUtils.errorMessage(throwable)
        )
        router.replaceScreen(FailScreen(data = failScreenData))
    }

    fun setOrder(orderInfo: ShortOrderInfo?) {
        order = orderInfo
    }

    /**
     * Deletion failures are only logged, leaving the user on the details screen.
     */
    private object LogErrorAction : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            Logger.log(throwable)
        }
    }

    internal fun applyHistoryResponse(historyResponse: HistoryResponse) {
        // Each coordinate pair is swapped into GpsPosition's argument order
        val points = historyResponse.track?.coordinates?.map { GpsPosition(it[1], it[0]) }
        // Addresses without a position are dropped; the list is null if no status has been stored
        // yet.
        val orderPoints = orderInfo?.addresses?.mapNotNull { it.point.position }
        viewState?.showError(
            ErrorInfo(
                viewAfterClose = false,
                orders = orderPoints,
                route = points,
                active = true,
                mapBottomPadding = 40f,
                mapInitialZoom = 3f,
                state = 20
            )
        )
        viewState.showLoading()
    }

    /**
     * Notice and addresses are shown for every status and the title only when present; pricing
     * appears only when the short order's state is 5.
     */
    internal fun applyOrderInfo(orderInfo: OrderStatus) {
        this.orderInfo = orderInfo
        // Progress is hidden and the track loaded only on the first status; later reloads skip it.
        if (detailsShown.not()) {
            viewState.hideProgress()
            detailsShown = true
            loadOrderInfo()
        }
        viewState.showNotice(orderInfo.notice)
        viewState.showOrders(orderInfo.addresses)
        orderInfo.title?.let { viewState.showTitle(it) }
        if (order?.state == 5) {
            viewState.showCouriers(orderInfo.couriers, orderInfo)
            val currency = userState.getCurrencySymbol()
            // Zero surcharge or discount is passed as null, while the base price is always
            // formatted; a discount of 50f yields formatPrice(50f), a space and the currency
            // symbol.
            val surchargeText = if (orderInfo.surcharge == 0f) {
                null
            } else {
                "${ViewUtils.formatPrice(orderInfo.surcharge)} $currency"
            }
            val discountText = if (orderInfo.discount == 0f) {
                null
            } else {
                "${ViewUtils.formatPrice(orderInfo.discount)} $currency"
            }
            val baseText = "${ViewUtils.formatPrice(orderInfo.basePrice)} $currency"
            viewState.showOrderDetails(surchargeText, discountText, baseText)
        }
    }
}
