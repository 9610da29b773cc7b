/*
 * Drives the order creation map screen. It mirrors the ActiveOrderStore draft to the view, prices
 * the draft's points on the service, keeps the chosen tariff and places the order with it. refresh
 * runs on resume and on order events. It prices again only when the point list differs from
 * routePoints, which pausing and failures clear so that the next refresh prices again. Prices go
 * through showRoute to the tariff list and the map, and drawing waits for the map layout. Placing
 * passes through a one-time bonus offer, and refusals turn into dialogs or a new pricing.
 */
package com.gartebex.ui.main.orderCreation

import app.data.repository.ActiveOrderStore
import app.data.repository.DriverRepository
import app.data.repository.LoyaltyRepository
import app.data.repository.OrderRepository
import bus.BonusesChosenEvent
import bus.RxBusCommon
import com.gartebex.client.millenium.R
import com.gartebex.ui.common.map.MapPresenter
import com.gartebex.ui.navigation.AddressDestinationScreen
import com.gartebex.ui.navigation.AddressDetailsEditScreen
import com.gartebex.ui.navigation.DestinationAddressesScreen
import com.gartebex.ui.navigation.EditOrderOptionsScreen
import com.gartebex.ui.navigation.GeocodingScreenData
import com.gartebex.ui.navigation.OrderProcessingScreen
import com.gartebex.ui.navigation.PaymentSelectionScreen
import com.gartebex.ui.navigation.ReplenishmentScreen
import domain.LocationProvider
import domain.MapSettingsStore
import domain.UserState
import dto.OrderRejectedException
import dto.OrderRequest
import io.reactivex.rxjava3.disposables.Disposable
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import model.BonusBalance
import models.GpsPosition
import models.RouteOverlay
import moxy.InjectViewState
import model.OrderEvent
import model.Route
import model.Tariff
import payment.PaymentMethods
import ru.terrakok.cicerone.Router
import tariff.TariffPresenter
import views.OrderCreationMapView

/**
 * Order creation: shows the draft (departure, destinations, options, comment, payment, time), prices
 * every tariff for the route on the taxi service, and places the order there; the service's refusals
 * (debt, not enough money, changed price) open the matching dialogs.
 */
@InjectViewState
class OrderCreationMapPresenter(
    rxBus: RxBusCommon,
    locationProvider: LocationProvider,
    driverRepository: DriverRepository,
    mapSettings: MapSettingsStore,
    router: Router,
    private val orders: OrderRepository,
    private val draft: ActiveOrderStore,
    private val loyalty: LoyaltyRepository,
    userState: UserState,
    private val text: (Int) -> String
) : MapPresenter<OrderCreationMapView>(rxBus, locationProvider, driverRepository, mapSettings, router) {

    /** The screen that opened this one (argument "previousScreenKey"). */
    var previousScreenKey: String? = null

    /**
     * Formats tariff rows and prices with the user's currency symbol.
     */
    private val tariffRows = TariffPresenter(userState.getCurrencySymbol())
    private var tariffs: List<Tariff> = emptyList()
    /**
     * The tariff id the user picked. It survives a new pricing as long as the new list still
     * contains it.
     */
    private var selectedId: Long? = null
    /** The service refused the order for its price: the route priced again shows the price-change dialog. */
    private var priceRefused = false
    /**
     * The points last sent for pricing. refresh compares against them to skip duplicate requests,
     * and clearing them forces the next refresh to price again.
     */
    private var routePoints: List<GpsPosition> = emptyList()
    /**
     * The route line and stop markers are stored, so draw can repeat them when the layout becomes
     * ready or the padding changes.
     */
    private var overlay: RouteOverlay? = null
    private var markers: List<GpsPosition> = emptyList()
    /**
     * Bottom padding in dp, applied again when the map layout becomes ready.
     */
    private var padding = 0f
    /**
     * The current pricing request, disposed before a new one starts so an older route cannot
     * overwrite a newer one.
     */
    private var pricing: Disposable? = null
    private var methods: List<PaymentMethods.PaymentMethod> = emptyList()
    /**
     * Taken from the loyalty status. Only a positive value makes the bonus sheet appear.
     */
    private var bonuses = BigDecimal.ZERO
    /**
     * Set once the bonus sheet has been shown. A BonusesChosenEvent places the order only then,
     * and only a successful order resets it.
     */
    private var bonusOffered = false
    /**
     * True while createOrder is in flight; it blocks a second order from taps or bus events.
     */
    private var ordering = false

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // Route information stays hidden until a route with destinations has been priced.
        viewState.hideRouteInformation()
        subscribeToEvent(rxBus, OrderEvent::class.java, PresenterEventLambda(this))
        // Events from the bonus sheet are ignored unless this presenter offered it.
        subscribeToEvent(rxBus, BonusesChosenEvent::class.java) { if (bonusOffered) placeOrder() }
        load(loyalty.getLoyaltyStatus(), PresenterErrorLambda(this), PresenterDataLambda(this))
    }

    fun onViewResumed() {
        // Locate-me is enabled only while a current position is known.
        if (locationProvider.getCurrentLocation() != null) viewState.enableLocateMe() else viewState.disableLocateMe()
    }

    fun onViewPaused() {
        // Cancels pricing while paused, so a result cannot arrive for a hidden screen.
        pricing?.dispose()
        pricing = null
        routePoints = emptyList() // priced again on resume
    }

    /** Also after payment selection: the payment line shows the method chosen there. */
    fun updateOnResume() {
        refreshBalanceState()
        refresh()
    }

    fun handleOrderEvent(event: OrderEvent) = refresh()

    fun handleBonusBalance(balance: BonusBalance) {
        bonuses = balance.balance
    }

    /** Payment methods from the service: the draft's one as the service has it now (or the first) is shown; a debt account is remembered. */
    fun refreshBalanceState() {
        // The draft's method is matched by id against the freshly loaded list, so the shown entry
        // is the service's current version. With no match the first method is shown, and an empty
        // list shows nothing.
        load(orders.getPaymentMethods(), PresenterErrorLambda(this)) { list ->
            methods = list
            (list.firstOrNull { it.id == draft.getPaymentMethod()?.id } ?: list.firstOrNull())?.let { viewState.showPaymentMethod(it) }
        }
    }

    /** Shows the draft and prices it again when its points changed. */
    private fun refresh() {
        // Nothing is shown until the draft has a departure.
        val departure = draft.departure ?: return
        val destinations = draft.destinationPoints
        viewState.showDepartureAddress(departure, false)
        if (destinations.isEmpty()) {
            viewState.setDestinationNameText(R.string.choose_address)
            viewState.setDestinationNameColor(R.color.colorGrey)
            viewState.hideAddDestinationButton()
        } else {
            // Stops are joined with " # ". Example: two stops give count 2 and "A # B". A stop
            // without a full address adds an empty string.
            viewState.showDestinationAddress(destinations.size, destinations.joinToString(" # ") { it.toAddress().orEmpty() })
            viewState.setDestinationNameColor(R.color.text_white)
            viewState.showAddDestinationButton()
        }
        viewState.hideCityDestination()
        viewState.setOptionsCount(draft.getOptions().size.toString())
        viewState.setCommentCheckMarkVisible(draft.getComment().isNotBlank())
        showOrderTime(draft.orderTime)
        // The departure comes first, then the destinations; points without a position are skipped.
        // Example: a departure plus two located stops gives three points.
        val points = listOfNotNull(departure.point.position) + destinations.mapNotNull { it.position }
        // List equality, so unchanged points make no network call on repeated resumes or events.
        if (points != routePoints) {
            routePoints = points
            price(points, destinations.isNotEmpty())
        }
    }

    private fun price(points: List<GpsPosition>, hasRoute: Boolean) {
        // With no located point there is nothing to price.
        if (points.isEmpty()) return
        pricing?.dispose()
        // On failure routePoints is cleared, so the next refresh tries these points again instead
        // of treating them as priced.
        pricing = load(orders.getTariffs(points), {
            PresenterErrorLambda(this).invoke(it)
            routePoints = emptyList()
            viewState.showMessage(text(R.string.error_network))
        }) { route -> showRoute(route, points, hasRoute) }
    }

    private fun showRoute(route: Route, points: List<GpsPosition>, hasRoute: Boolean) {
        tariffs = route.tariffs
        // Keeps the previous pick if the new list still has it. Otherwise it falls back to the
        // first tariff, or to null for an empty list.
        if (tariffs.none { it.id == selectedId }) selectedId = tariffs.firstOrNull()?.id
        val selected = tariffs.firstOrNull { it.id == selectedId }
        // The price-change dialog appears only for the pricing that a price refusal started, and
        // only when a tariff exists; the flag is cleared either way.
        if (selected != null && priceRefused) viewState.showPriceChangeDialog()
        priceRefused = false
        showTariffs()
        if (hasRoute) {
            // One decimal, US locale: a distance of 12.345 becomes "12.3".
            viewState.showRouteInformation(String.format(Locale.US, "%.1f", route.distance))
            viewState.showRoute(route.points, points)
        } else {
            // Departure only: there is no line, just the marker, and draw centres the map on it.
            viewState.hideRouteInformation()
            overlay = null
            markers = points
            draw()
        }
    }

    private fun showTariffs() {
        // index is -1 when nothing is selected. The list is then positioned at row 0 and no price
        // goes to the draft.
        val index = tariffs.indexOfFirst { it.id == selectedId }
        viewState.showTariffs(maxOf(index, 0), tariffRows.items(tariffs, selectedId))
        val selected = tariffs.getOrNull(index)
        // Keeps the draft's price in step with the selected tariff.
        selected?.let { draft.setPrice(it.price) }
        viewState.setOrderButtonBottomText(selected?.let { tariffRows.price(it.price) })
    }

    /** A tariff row was tapped: picks it; a tap on the picked one opens its description. */
    fun selectTariffIndex(index: Int) {
        // Out-of-range indexes are ignored.
        val tariff = tariffs.getOrNull(index) ?: return
        if (tariff.id == selectedId) viewState.showTariffDescription(index, tariffRows.items(tariffs, selectedId))
        else selectTariff(tariff.id)
    }

    fun selectTariff(id: Long) {
        // Ids missing from the current list are ignored, so a stale id cannot clear the selection.
        if (tariffs.none { it.id == id }) return
        selectedId = id
        showTariffs()
    }

    /** The tariff list reported a route (and maybe a tariff and price) of its own. */
    fun updateRoute(route: Route?, tariff: Tariff?, markers: List<GpsPosition>?, price: Double?) {
        // Goes through selectTariff, which also sets the button text. A price given here then
        // overrides that text, but not the draft's price.
        tariff?.let { selectTariff(it.id) }
        // The route is drawn only when both the route and its markers are given.
        if (route != null && markers != null) viewState.showRoute(route.points, markers)
        price?.let { viewState.setOrderButtonBottomText(tariffRows.price(BigDecimal.valueOf(it))) }
    }

    /** From the fragment's showRoute: the line and numbered stops, fitted into the map above the panels. */
    fun drawRoute(routeOverlay: RouteOverlay, addressPositions: List<GpsPosition>) {
        overlay = routeOverlay
        markers = addressPositions
        draw()
    }

    private fun draw() {
        // The map cannot fit its view before layout. onMapLayoutReady calls draw again with the
        // stored overlay and markers.
        if (!layoutReady) return
        val line = overlay?.points.orEmpty()
        viewState.clearMap()
        if (line.isNotEmpty()) viewState.showGpsPositions(line, LINE_DP)
        // A single stop with no line only centres the map on that stop.
        if (line.isEmpty() && markers.size == 1) {
            viewState.onLocationChanged(location(markers[0]))
            return
        }
        app.osm.map.AddressPositionNotifier(this, markers).run()
        // Without a line the markers serve as the path. Example: a departure and two stops without
        // a route line give a three-point path.
        if (line.isNotEmpty() || markers.isNotEmpty()) viewState.showGpsPath(line.ifEmpty { markers }, LINE_DP)
    }

    override fun onMapLayoutReady() {
        super.onMapLayoutReady()
        // Padding set before the layout existed is applied now.
        viewState.setBottomPadding(padding)
        draw()
    }

    fun setMapBottomPadding(dp: Float) {
        padding = dp
        // Applied at once as well; onMapLayoutReady applies it again.
        viewState.setBottomPadding(dp)
    }

    fun onMapPaddingChanged() = draw()

    fun onLocateMeClicked() {
        val location = locationProvider.getCurrentLocation()
        // With no known position, the button is disabled and location permission is requested.
        if (location == null) {
            viewState.disableLocateMe()
            viewState.requestLocationPermission()
        } else {
            viewState.setCurrentLocation(location)
            viewState.onLocationChanged(location)
        }
    }

    fun onLocateMeDisabledClicked() {
        // If location services are on, the missing position is treated as a permission matter;
        // otherwise the user is sent to the location settings check.
        if (locationProvider.isLocationEnabled()) viewState.requestLocationPermission() else viewState.checkLocationSettings()
    }

    /** Each tap moves the order time a day on: today (in 30 min) → tomorrow → after tomorrow → today. */
    fun onOrderTimeClicked() {
        val time = Calendar.getInstance()
        // A stored time that cannot be parsed counts as no time.
        val current = draft.orderTime?.let { runCatching { ISO.parse(it) }.getOrNull() }
        if (current == null) {
            time.add(Calendar.MINUTE, 30)
            // Rounds up to a multiple of five. Example: 10:02 plus 30 is 10:32, and (32+4)/5*5
            // gives 35, so 10:35. At 57 the result is 60, which the lenient Calendar rolls into
            // the next hour.
            time.set(Calendar.MINUTE, (time.get(Calendar.MINUTE) + 4) / 5 * 5)
            time.set(Calendar.SECOND, 0)
        } else {
            time.time = current
            val now = System.currentTimeMillis()
            // day is 0 when the stored date is today, 1 when it is tomorrow, and 2 otherwise. Days
            // are compared as date strings in the default time zone.
            val day = (0..1).firstOrNull { DAY.format(Date(now + it * DAY_MS)) == DAY.format(current) } ?: 2
            // A date two days out or later goes back two days; earlier dates move one day on.
            // Example: today goes to tomorrow, and the day after tomorrow goes back to today.
            time.add(Calendar.DAY_OF_YEAR, if (day >= 2) -2 else 1)
        }
        draft.orderTime = ISO.format(time.time)
        showOrderTime(draft.orderTime)
    }

    fun onOrderTimeCancelClicked() {
        draft.orderTime = null
        showOrderTime(null)
    }

    private fun showOrderTime(time: String?) {
        if (time == null) {
            viewState.hideOrderTimer()
            // Without a time the send label is shown; with a time, the book label.
            viewState.setSendButtonText()
        } else {
            viewState.showOrderTimer(time)
            viewState.setBookButtonText()
        }
    }

    fun onOptionsClicked() = router.navigateTo(EditOrderOptionsScreen())

    fun onEntranceClicked() {
        draft.departure?.let { router.navigateTo(AddressDetailsEditScreen(clientAddressForEdit = it)) }
    }

    fun onPaymentMethodClicked() = router.navigateTo(PaymentSelectionScreen(0))

    /** Change the departure on the geocoding screen, starting from the text shown. */
    fun onDepartureAddressClicked(shownText: String) = router.navigateTo(
        AddressDestinationScreen(GeocodingScreenData(SCREEN, previousScreenKey, isDestinationAddressRequired = false, selectedAddress = shownText))
    )

    fun onAddDestinationClicked() = router.navigateTo(AddressDestinationScreen(GeocodingScreenData(SCREEN, SCREEN)))

    /** Several stops open the stop list; one is edited on the geocoding screen; none is added there. */
    fun onDestinationAddressClicked() {
        val destinations = draft.destinationPoints
        if (destinations.size > 1) return router.navigateTo(DestinationAddressesScreen())
        val data = GeocodingScreenData(SCREEN, SCREEN)
        destinations.firstOrNull()?.let {
            // Position 0 makes the geocoding screen replace the single stop instead of adding
            // another.
            data.currentAddressPosition = 0
            data.selectedAddress = it.toAddress()
        }
        router.navigateTo(AddressDestinationScreen(data))
    }

    /** Offers the bonus sheet once when the client has bonuses, then places the order. */
    fun onOrderButtonClicked() {
        // Ignored while an order is being placed or when there is no departure.
        if (ordering || draft.departure == null) return
        // When the current list has no selected tariff (pricing failed or hasn't finished), the
        // network error is shown instead of placing the order.
        if (tariffs.none { it.id == selectedId }) return viewState.showMessage(text(R.string.error_network))
        // The next tap after the sheet goes straight to placeOrder, because bonusOffered is
        // already set.
        if (bonuses.signum() > 0 && !draft.isBalanceSet && !bonusOffered) {
            bonusOffered = true
            return viewState.showBonusPayment()
        }
        placeOrder()
    }

    private fun placeOrder() {
        val departure = draft.departure ?: return
        val tariff = tariffs.firstOrNull { it.id == selectedId } ?: return
        // Checked again here because placeOrder can also come from the bonus event.
        if (ordering) return
        ordering = true
        val request = OrderRequest(
            departure, draft.destinationPoints, tariff.id, tariff.price, draft.getPaymentMethod()?.id, draft.getComment(), draft.orderTime,
            if (draft.isBalanceSet) draft.getBalance() else 0L
        )
        load(orders.createOrder(request), ::onOrderRefused) { id ->
            ordering = false
            bonusOffered = false
            draft.clearBalance()
            draft.orderTime = null
            router.replaceScreen(OrderProcessingScreen(id))
        }
    }

    private fun onOrderRefused(error: Throwable) {
        ordering = false
        // Errors that are not OrderRejectedException, and unknown reasons, fall to the generic
        // branch.
        when ((error as? OrderRejectedException)?.reason) {
            "debt" -> viewState.showInDebtDialog()
            "not_enough_money" -> viewState.showNotEnoughMoneyDialog()
            "price_changed" -> {
                priceRefused = true
                // Clearing routePoints makes refresh price the same points again; showRoute then
                // shows the price-change dialog.
                routePoints = emptyList()
                refresh()
            }
            else -> {
                PresenterErrorLambda(this).invoke(error)
                viewState.showMessage(text(R.string.error_network))
            }
        }
    }

    fun onPaymentDialogClosed() = refreshBalanceState()

    fun onPayDebtClicked() {
        // The first debt method from the last load opens replenishment; without one, payment
        // selection opens.
        val debt = methods.filterIsInstance<PaymentMethods.DebtPaymentMethod>().firstOrNull()
        router.navigateTo(if (debt != null) ReplenishmentScreen(debt) else PaymentSelectionScreen(0))
    }

    fun onBackPressed() = router.exit()

    companion object {
        const val SCREEN = "orderCreationFragment"
        private const val LINE_DP = 4f
        // 24 × 60 × 60 × 1000 = 86,400,000 ms in one day.
        internal const val DAY_MS = 86_400_000L
        // SimpleDateFormat isn't thread-safe, so these shared instances must be used from one
        // thread at a time. Both use the default time zone.
        private val ISO = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        private val DAY = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    }
}
