/*
 * Follows one placed order by polling the repository and turning each changed OrderInfo into view
 * commands, and handles the screen's actions on that order. loadOrder starts the poll. showOrder
 * compares each result with the last one kept in order and state, pushes map, status, car, cost,
 * payment and button updates, and stops polling once the order completes or is canceled. Most
 * action methods read the last polled order, so they do nothing before the first result. The
 * fix-price flow keeps its working value in fixedPrice across onFixPriceShown, the plus and minus
 * clicks, and the dismiss click.
 */
package com.gartebex.ui.main.orderProcessing

import android.util.TypedValue
import app.data.repository.OrderRepository
import app.net.DateFormatter
import customization.MapCustomizing
import bus.MapZoomEvent
import bus.OrderChangedEvent
import bus.RxBusCommon
import com.gartebex.client.millenium.R
import com.gartebex.ui.common.base.BasePresenter
import com.gartebex.ui.navigation.AddressDetailsEditScreen
import com.gartebex.ui.navigation.ChatScreen
import com.gartebex.ui.navigation.DepartureMapScreen
import com.gartebex.ui.navigation.EditOrderCommentScreen
import com.gartebex.ui.navigation.EditOrderOptionsScreen
import com.gartebex.ui.navigation.OneScreenOrderCreation
import com.gartebex.ui.navigation.PaymentSelectionScreen
import com.gartebex.ui.navigation.ProcessingDestinationAddressesScreen
import domain.FlowConfig
import extensions.formatPrice
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale
import java.util.concurrent.TimeUnit
import model.CommentWithOrderId
import model.OptionsWithOrderId
import model.OrderInfo
import moxy.InjectViewState
import order.OrderState
import payment.PaymentMethods
import ru.terrakok.cicerone.Router
import timber.log.Timber
import views.OrderProcessingView

/**
 * Order in progress: polls the order on the taxi service every [POLL_SECONDS] seconds and shows its state,
 * car, cost, payment and comment; cancels it, places calls, opens the chat and the change-order screens,
 * and sets a fixed price while a car is searched for.
 */
@InjectViewState
class OrderProcessingPresenter(
    private val router: Router,
    private val orderRepository: OrderRepository,
    private val flowConfig: FlowConfig,
    private val rxBus: RxBusCommon
) : BasePresenter<OrderProcessingView>() {

    /**
     * The running poll; it is also added to disposables, so it ends with the presenter.
     */
    private var polling: Disposable? = null
    private var orderId = 0L
    private var order: OrderInfo? = null
    private var state: OrderState? = null
    /**
     * True after a poll failed and until the next successful result.
     */
    private var failed = false
    /** The price chosen in the fix-price dialog. */
    private var fixedPrice: BigDecimal = BigDecimal.ZERO

    /** Starts following the order; the fragment calls this again after recreation, which changes nothing. */
    fun loadOrder(id: Long) {
        if (id == orderId && polling != null) return
        orderId = id
        // Disposes the poll of an earlier id before the new one starts.
        polling?.dispose()
        // Ticks at 0, 3, 6 seconds and so on; concatMapMaybe waits for each request before
        // handling the next tick, so responses arrive in order and requests do not overlap.
        polling = Observable.interval(0, POLL_SECONDS, TimeUnit.SECONDS, Schedulers.io())
            .concatMapMaybe {
                // A failed request is reported and then becomes an empty Maybe, so one error skips
                // that tick instead of ending the poll.
                orderRepository.getOrderInfo(id).toMaybe().observeOn(AndroidSchedulers.mainThread())
                    .doOnError(::onLoadError).onErrorResumeNext { Maybe.empty() }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::showOrder)
            .also { disposables.add(it) }
    }

    private fun onLoadError(error: Throwable) {
        Timber.e(error)
        // Only the first of consecutive failures shows a message.
        if (!failed) viewState.showMessage(R.string.error_network)
        failed = true
    }

    private fun showOrder(info: OrderInfo) {
        failed = false
        // Skips an unchanged result, so the view gets no repeated commands every three seconds.
        if (info == order) return
        val newState = OrderState.of(info.status)
        val previous = order
        // The first result opens the map; later changes are announced on the bus with the order
        // id.
        if (previous == null) viewState.showMapFragment() else rxBus.post(OrderChangedEvent(info.id))
        order = info
        // The map is redrawn only when the route or car position changed; on the first result
        // previous is null, so it draws.
        if (info.route != previous?.route || info.carPosition != previous?.carPosition) {
            // Stops without a position are left off the map.
            val stops = info.route.mapNotNull { it.point.position }
            viewState.showOrderOnMap(MapCustomizing(orders = stops, route = stops, active = true,
                mapBottomPadding = 40f, mapInitialZoom = 3f, state = info.status, car = info.carPosition))
        }
        // The comparison happens before state is overwritten, so showState runs only on a
        // transition, including the first result where state is null.
        if (newState != state) showState(newState, info)
        state = newState
        viewState.updateOrderStatus(newState, info.time?.let { DateFormatter.formatTime(it) }.orEmpty())
        val car = info.carNumber
        viewState.showOrderStateItemCarCont(car != null)
        if (car != null) {
            viewState.setRegNum(car)
            viewState.setItemBrand(info.carBrand.orEmpty())
            viewState.setItemColor(info.carColor.orEmpty())
        }
        viewState.setSearchInfo(info.tariffName.orEmpty())
        showCost(info, newState)
        info.payment?.let(::showPayment)
        viewState.setRouteComment(info.comment.orEmpty())
        // Call, chat and badge buttons are refreshed on each change while the order is live;
        // showState hid them for inactive states.
        if (newState.isActive) {
            if (info.driverPhone != null || info.dispatcherPhone != null) viewState.showCallButton() else viewState.hideCallButton()
            if (car != null) viewState.showChatButton() else viewState.hideChatButton()
            if (info.unreadMessages > 0) viewState.showChatBadge() else viewState.hideChatBadge()
        }
        // A completed or canceled order stops the poll; a later loadOrder with the same id returns
        // early because polling stays non-null.
        when (newState) {
            OrderState.COMPLETED -> {
                polling?.dispose()
                // The receipt is shown only when the cost has itemized lines.
                if (info.cost.items != null) viewState.showOrderCheck(info)
            }
            OrderState.CANCELED -> polling?.dispose()
            else -> Unit
        }
    }

    /** Commands that change only with the state (hiding the controls also closes open order dialogs). */
    private fun showState(newState: OrderState, info: OrderInfo) {
        viewState.updateUIScreen(newState)
        if (!newState.isShowAnimation) viewState.hideSearchAnimation()
        if (newState.isActive) viewState.showOrderControls() else viewState.hideOrderControls()
        if (!newState.isActive) {
            viewState.hideCallButton()
            viewState.hideChatButton()
            viewState.hideChatBadge()
        }
        // The fix-price scene appears only in CREATE and only when the service gives a positive
        // price step.
        if (newState == OrderState.CREATE && info.cost.step.signum() > 0) viewState.showFixPriceScene()
        else viewState.hideFixPriceScene()
        if (newState == OrderState.CANCELED) viewState.showMessage(R.string.order_processing_cancelled)
    }

    private fun showCost(info: OrderInfo, orderState: OrderState) {
        val cost = info.cost
        // A fixed cost takes precedence over the calculated value; scaling to 2 places half-up
        // turns 123.456 into 123.46.
        val price = (cost.fixedCost ?: cost.value).setScale(2, RoundingMode.HALF_UP)
        // The whole part: 123.46 gives 123.
        viewState.setCostValueRub(price.toBigInteger().toString())
        // The fraction is moved two places, so 0.46 gives 46; abs keeps kopecks positive for a
        // negative price, and %02d pads 0.05 to 05.
        viewState.setCostValueKop("%02d".format(price.remainder(BigDecimal.ONE).movePointRight(2).abs().toInt()))
        viewState.setCostCurrency(info.currency)
        // "~": the price may still change (no fixed price, not completed).
        val prefix = if (cost.fixedCost == null && orderState != OrderState.COMPLETED) "~" else ""
        viewState.setCostPrefix(prefix)
        viewState.setCostPrefixTextSize(16f, TypedValue.COMPLEX_UNIT_SP)
        // Bonuses are shown only when positive; zero or null sets nothing.
        cost.bonuses?.takeIf { it.signum() > 0 }?.let { viewState.setBonusesPaid(formatPrice(it)) }
    }

    private fun showPayment(method: PaymentMethods.PaymentMethod) {
        // Any other method kind returns before touching the view, leaving the previous text and
        // icon.
        val (text, icon) = when (method) {
            is PaymentMethods.DetailedPaymentMethod -> method.displayName() to method.iconResId
            is PaymentMethods.Card -> method.label() to method.iconRes()
            is PaymentMethods.Titled -> method.getName() to method.iconRes()
            is PaymentMethods.Wallet -> method.walletTitle() to method.iconRes()
            else -> return
        }
        viewState.setPaymentText(text.toString())
        viewState.setPayIcon(icon)
    }

    /** Cancels the order on the service, then opens the main screen. */
    fun deleteRoute() = subscribeCompletable(orderRepository.cancelOrder(orderId), {
        polling?.dispose()
        // The new root replaces the stack with the creation screen of the configured flow.
        router.newRootScreen(if (flowConfig.isOneScreenFlow()) OneScreenOrderCreation() else DepartureMapScreen())
    }, ::onRequestError)

    private fun onRequestError(error: Throwable) {
        Timber.e(error)
        viewState.showMessage(R.string.error_network)
    }

    fun callDriver() {
        val info = order ?: return
        // With both phones the user is asked which to call; with only the driver's, the driver
        // call is confirmed; otherwise the dispatcher is tried, which shows the error when that
        // phone is missing.
        when {
            info.driverPhone != null && info.dispatcherPhone != null -> viewState.showCallTypeDialog(Locale.getDefault())
            info.driverPhone != null -> viewState.showCallDriverDialog()
            else -> selectDispatcherCallType()
        }
    }

    fun selectDriverCallType() = viewState.showCallDriverDialog()

    fun selectDispatcherCallType() = dial(order?.dispatcherPhone)

    fun callDriverConfirmed() = dial(order?.driverPhone)

    /**
     * Null, empty or blank numbers show the call error instead of dialing.
     */
    private fun dial(phone: String?) = if (phone.isNullOrBlank()) viewState.showCallDriverError() else viewState.dialPhone(phone)

    fun chatClick() {
        viewState.hideChatBadge()
        router.navigateTo(ChatScreen(orderId, null))
    }

    fun zoomInClicked() = rxBus.post(MapZoomEvent(true))

    fun zoomOutClicked() = rxBus.post(MapZoomEvent(false))

    /** Payment can't change once bonuses paid a part of the order. */
    fun changeOrderClick() {
        val info = order ?: return
        val orderState = state ?: return
        // True when bonuses are above zero; null bonuses count as 0.
        viewState.showChangeOrderParamsDialog(orderState, (info.cost.bonuses?.signum() ?: 0) > 0)
    }

    fun changePaymentMethod() = open(PaymentSelectionScreen(orderId))

    fun changeAddressDetails() = open(AddressDetailsEditScreen(orderId, null))

    fun changeOptions() = open(EditOrderOptionsScreen(OptionsWithOrderId(orderId, order?.options.orEmpty())))

    fun changeComment() = open(EditOrderCommentScreen(CommentWithOrderId(orderId, order?.comment.orEmpty())))

    fun changeDestination() {
        val info = order ?: return
        open(ProcessingDestinationAddressesScreen(orderId, info.addresses))
    }

    private fun open(screen: ru.terrakok.cicerone.android.support.SupportAppScreen) {
        // Each change-order screen opens through here, so the order dialogs are reset first.
        viewState.resetOrderDialogs()
        router.navigateTo(screen)
    }

    fun onFixPriceShown() {
        val info = order ?: return
        // Starts from the current fixed price, or from the calculated one when none is set.
        fixedPrice = info.cost.fixedCost ?: info.cost.value
        viewState.updateFixPrices(info.cost, info.cost.step, info.currency)
    }

    fun plusFixPriceClick() = changeFixedPrice(1)

    /** The fixed price never goes below the service's calculated price. */
    fun minusFixPriceClick() = changeFixedPrice(-1)

    private fun changeFixedPrice(sign: Int) {
        val info = order ?: return
        // Moves one step and clamps at the calculated value. With value 300, step 50 and fixed
        // 300, plus gives 350, minus then gives 300, and another minus stays at 300.
        fixedPrice = (fixedPrice + info.cost.step * sign.toBigDecimal()).max(info.cost.value)
        viewState.showFixedCost(fixedPrice, info.currency)
    }

    /** Closes the dialog and sends the chosen price when it differs from the order's. */
    fun dismissFixPriceDialogClick() {
        viewState.hideFixPriceButton()
        val info = order ?: return
        // compareTo ignores scale, so 350 and 350.00 count as the same price and no request is
        // sent.
        if (fixedPrice.compareTo(info.cost.fixedCost ?: info.cost.value) == 0) return
        // Success needs no action here; failures show the network message.
        subscribeCompletable(orderRepository.setOrderPrice(orderId, fixedPrice), {}, ::onRequestError)
    }

    /**
     * COMPLETED and CANCELED are the only inactive states.
     */
    private val OrderState.isActive
        get() = this != OrderState.COMPLETED && this != OrderState.CANCELED

    companion object {
        const val POLL_SECONDS = 3L
    }
}
