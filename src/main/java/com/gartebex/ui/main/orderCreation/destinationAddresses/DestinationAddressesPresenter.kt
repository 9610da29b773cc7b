/*
 * Presenter for the destination addresses list, backed by the active order store and map settings,
 * with navigation through a Cicerone router. Moves and removals go straight to the store. Editing
 * and adding both open the address destination screen with geocoding data that names the
 * destination and list fragments.
 */
package com.gartebex.ui.main.orderCreation.destinationAddresses

import com.gartebex.ui.common.base.BasePresenter
import com.gartebex.ui.navigation.AddressDestinationScreen
import com.gartebex.ui.navigation.GeocodingScreenData
import app.data.repository.ActiveOrderStore
import domain.MapSettingsStore
import moxy.InjectViewState
import model.AddressPoint
import model.OrderMode
import ru.terrakok.cicerone.Router

@InjectViewState
class DestinationAddressesPresenter(
    private val orderUseCase: ActiveOrderStore,
    private val settings: MapSettingsStore,
    private val router: Router
) : BasePresenter<DestinationAddressesView>() {
    /**
     * Every attach re-sends the whole list. Moving is allowed only while isBalanceSet is false,
     * removing the only one only outside ADVANCED mode.
     */
    override fun attachView(view: DestinationAddressesView?) {
        super.attachView(view)
        // The remove flag depends only on mode and not on how many points exist. The one-point
        // guard lives in removeAddress.
        viewState.showAddresses(
            orderUseCase.destinationPoints,
            !orderUseCase.isBalanceSet,
            settings.mode != OrderMode.ADVANCED
        )
    }

    fun editAddress(address: AddressPoint) {
        val screenData = GeocodingScreenData(
            "addressDestinationFragment", "destinationAddressesFragment"
        )
        // indexOf gives -1 when the address is not in destinationPoints; that value is passed on as is.
        screenData.currentAddressPosition = orderUseCase.destinationPoints.indexOf(address)
        // Unlike addAddress, editing fills in both the current position and the selected address
        // on the screen data.
        screenData.selectedAddress = address.toAddress()
        router.navigateTo(AddressDestinationScreen(screenData))
    }

    /**
     * Positions from the adapter's drag callbacks reach the store unchanged. The list is not
     * re-sent here, only on the next attachView.
     */
    fun moveAddress(from: Int, to: Int) {
        orderUseCase.moveDestination(from, to)
    }

    fun removeAddress(index: Int) {
        // Only the last remaining point in ADVANCED mode is kept. With two or more points, or in
        // any other mode, removal goes ahead.
        if (orderUseCase.destinationPoints.size == 1 && settings.mode == OrderMode.ADVANCED) {
            return
        }
        orderUseCase.removeDestinationAt(index)
    }

    fun goBack() {
        router.exit()
    }

    /**
     * The screen data here has no position or selected address set, so the destination screen gets
     * its defaults.
     */
    fun addAddress() {
        router.navigateTo(
            AddressDestinationScreen(
                GeocodingScreenData(
                    "addressDestinationFragment", "destinationAddressesFragment"
                )
            )
        )
    }
}
