package com.gartebex.ui.main.departureAddressMapScreen

import android.location.Location
import app.data.repository.ActiveOrderStore
import app.data.repository.DriverRepository
import app.data.repository.OrderRepository
import bus.RxBusCommon
import com.gartebex.ui.common.map.MapPresenter
import com.gartebex.ui.navigation.AddressDestinationScreen
import com.gartebex.ui.navigation.GeocodingScreenData
import com.gartebex.ui.navigation.LoginScreen
import com.gartebex.ui.navigation.OrderCreationScreen
import domain.LocationProvider
import domain.MapSettingsStore
import domain.UserState
import departure.DepartureMapView
import io.reactivex.rxjava3.disposables.Disposable
import model.AddressItem2
import model.MapBounds
import model.MyAddress
import model.StartupData
import moxy.InjectViewState
import pin.PinState
import ru.terrakok.cicerone.Router

/**
 * Picking the departure: the address under the pin comes from the taxi service each time the camera
 * settles, with the cars near it; favourites move the camera; accept stores the departure in the order
 * draft and opens order creation.
 */
@InjectViewState
class DepartureMapPresenter(
    rxBus: RxBusCommon,
    locationProvider: LocationProvider,
    driverRepository: DriverRepository,
    mapSettings: MapSettingsStore,
    router: Router,
    private val orders: OrderRepository,
    private val draft: ActiveOrderStore,
    private val userState: UserState
) : MapPresenter<DepartureMapView>(rxBus, locationProvider, driverRepository, mapSettings, router) {

    /** Map bottom padding (dp) the footer takes; the pin sits in the middle of the rest. */
    var bottomOffset = FOOTER_DP
        set(value) {
            field = value
            viewState.setBottomPadding(value)
        }
    /** The address under the pin, null while looking it up or when the service knows none. */
    private var address: AddressItem2? = null
    private var lookup: Disposable? = null
    private var nearby: Disposable? = null
    private var area: Disposable? = null
    /** The pin is where the service does not work: the no-service overlay is up. */
    private var outside = false
    /** The geocoding screen was opened for the departure: on return the camera goes to its pick. */
    private var awaitingPick = false
    private val showMenu = true

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.setPinState(PinState.Idle)
        viewState.showAddressName("")
        viewState.disableAcceptButton()
        viewState.showToolbar()
        showRegistration()
        // The client's registration is known once the start-up data (the profile) has loaded.
        subscribeToEvent(rxBus, StartupData::class.java) { showRegistration() }
        viewState.hideOverMessage()
        updateLocateMe()
        loadFavorites()
    }

    override fun onMapLayoutReady() {
        super.onMapLayoutReady()
        viewState.setBottomPadding(bottomOffset)
        viewState.onLocationChanged(center ?: startLocation())
    }

    override fun onMapMovedByUser() {
        super.onMapMovedByUser()
        lookup?.dispose()
        address = null
        viewState.disableAcceptButton()
        viewState.hideAddressPanel()
        viewState.hideFooter()
    }

    override fun onCameraPositionChanged(center: Location, bounds: MapBounds?) {
        super.onCameraPositionChanged(center, bounds)
        lookup?.dispose()
        lookup = load(orders.findAddresses(center.latitude, center.longitude), { showAddress(null) }) {
            showAddress(it.firstOrNull())
        }
        nearby?.dispose()
        nearby = load(driverRepository.getNearbyDrivers(center.latitude, center.longitude)) {
            viewState.updateDrivers(it)
        }
        area?.dispose()
        area = load(orders.isServed(center.latitude, center.longitude)) { served ->
            if (served == outside) {
                outside = !served
                if (served) viewState.removeMapOverlay() else viewState.showLoadingOverlay()
            }
        }
    }

    private fun showAddress(found: AddressItem2?) {
        address = found
        viewState.showAddressName(found?.let { (it.address.names.first as? String) }.orEmpty())
        if (found != null) viewState.showAcceptButton() else viewState.disableAcceptButton()
        viewState.showAddressPanel()
        viewState.showFavorites()
    }

    override fun onPinPositionChanged(x: Int, y: Int) = viewState.placePin(x, y)

    fun onLocateMeClick() {
        val location = locationProvider.getCurrentLocation()
        updateLocateMe()
        if (location == null) {
            viewState.requestLocationPermission()
        } else {
            viewState.setCurrentLocation(location)
            viewState.onLocationChanged(location)
        }
    }

    /** The banner for a guest; setRegistrationVisible(false) locks the drawer, so the menu comes after it. */
    private fun showRegistration() {
        viewState.setRegistrationVisible(!userState.isRegistered())
        viewState.setToolbarNavigation(showMenu)
    }

    fun onLocateMeRetry() = onLocateMeClick()

    private fun updateLocateMe() {
        if (locationProvider.getCurrentLocation() != null) viewState.enableLocateMe() else viewState.disableLocateMe()
    }

    private fun loadFavorites() = load(driverRepository.getAddresses()) { viewState.showFavoriteAddresses(it) }

    fun onFavoriteAddressClick(myAddress: MyAddress) {
        myAddress.point.position?.let { viewState.onLocationChanged(location(it)) }
    }

    fun onRequestRegistration() = router.navigateTo(LoginScreen())

    fun shouldEnableMenu(): Boolean = showMenu

    /** Toolbar menu icon and system back: this is the main screen, so both open the drawer. */
    fun onBackClick() {
        if (showMenu) viewState.openDrawer() else router.exit()
    }

    fun onScreenResumed() {
        updateLocateMe()
        loadFavorites()
        showRegistration()
        if (awaitingPick) {
            awaitingPick = false
            draft.departure?.point?.position?.let { viewState.onLocationChanged(location(it)) }
        }
    }

    /** Type the departure on the geocoding screen, starting from the line shown. */
    fun onChangeAddress(currentText: String) = openGeocoding(currentText.takeIf { address != null })

    /** "Where to?": the pin's address is the departure; the destination picked on the geocoding screen leads to order creation. */
    fun onChooseAddress() {
        draft.departure = address ?: return
        router.navigateTo(AddressDestinationScreen(GeocodingScreenData(SCREEN, SCREEN)))
    }

    private fun openGeocoding(text: String?) {
        awaitingPick = true
        router.navigateTo(AddressDestinationScreen(GeocodingScreenData(SCREEN, SCREEN, isDestinationAddressRequired = false, selectedAddress = text)))
    }

    fun onAccept() {
        val departure = address ?: return
        draft.departure = departure
        router.navigateTo(OrderCreationScreen(SCREEN))
    }

    companion object {
        const val SCREEN = "departureMapFragment"
        const val FOOTER_DP = 64f
    }
}
