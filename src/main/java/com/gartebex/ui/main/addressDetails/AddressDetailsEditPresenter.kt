/*
 * Keeps the address details screen in one of two modes. Order mode, set by setOrderId, loads the
 * order from OrderRepository and reloads it from a PollingScheduler task, from OrderChangedEvent
 * on the bus and on view attach. Client-address mode, set by setClientAddress, shows a given
 * address at once. Loaded order info either fills the view from the first route address or, once
 * the status leaves the editable set, replaces the screen with order processing. Saving sends
 * details to the server in order mode or to ActiveOrderStore otherwise, and addToMyAddresses
 * stores the held address through DriverRepository.
 */
package com.gartebex.ui.main.addressDetails

import bus.OrderChangedEvent
import bus.RxBusCommon
import app.data.repository.ActiveOrderStore
import app.data.repository.DriverRepository
import app.data.repository.OrderRepository
import app.data.repository.ProfileStore
import com.gartebex.ui.common.base.BasePresenter
import com.gartebex.ui.navigation.FailScreen
import com.gartebex.ui.navigation.FailScreenData
import com.gartebex.ui.navigation.OrderProcessingScreen
import extensions.isNetworkError
import timer.PollingScheduler
import mappers.toAddressData
import entities.AddressEntity
import moxy.InjectViewState
import model.AddressItem2 as ClientAddress
import model.OrderInfo
import ru.terrakok.cicerone.Router
import timber.log.Timber

@InjectViewState
class AddressDetailsEditPresenter(
    private val router: Router,
    private val rxBusCommon: RxBusCommon,
    private val profileUseCase: ProfileStore,
    private val orderUseCase: ActiveOrderStore,
    private val myAddressesUseCase: DriverRepository,
    private val orderProcessingUseCase: OrderRepository
) : BasePresenter<AddressDetailsEditView>() {

    private var orderId: Long ?= null
    private var clientAddress: ClientAddress ?= null
    /** Set when a getOrderInfo request starts and cleared when it answers or fails. */
    private var requestInProgress = false

    fun setOrderId(orderId: Long) {
        this.orderId = orderId
        // The two modes exclude each other, so each setter clears the other field; clearing
        // clientAddress lets the first loaded order fill the view.
        clientAddress = null
        loadOrder(orderId)
    }

    fun setClientAddress(addressItem: ClientAddress) {
        this.orderId = null
        clientAddress = addressItem
        viewState.showAddressDetails(addressItem.details)
        val poiName = addressItem.place.poiName
        val addressName = poiName.ifEmpty { addressItem.place.address }
        viewState.showAddressName(addressName)
        // The add-to-my-addresses button is offered only when hasAvatar() returns false.
        if (!profileUseCase.hasAvatar())
            viewState.showAddToMyAddressButton()
    }
    
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        if (orderId != null) {
            val loader = PollingScheduler.Task(2)
            // Copied into a val because orderId is a mutable property and cannot be smart cast
            // inside the lambdas.
            val currentOrderId: Long = orderId!!
            loader.setAction { loadOrder(currentOrderId) }
            loader.start()

            subscribeToEvent(rxBusCommon, OrderChangedEvent::class.java) {
                loadOrder(currentOrderId)
            }
        }
    }

    override fun attachView(view: AddressDetailsEditView?) {
        super.attachView(view)
        // Loads at once on reattach only when PollingScheduler reports nothing pending for id 2,
        // the same id used for the Tasks started here and cancelled in detachView.
        if (PollingScheduler.Task(2).pending() == null)
            if (orderId != null)
                loadOrder(orderId!!)
    }

    override fun detachView(view: AddressDetailsEditView?) {
        super.detachView(view)
        // Cancels id 2 while no view is attached; attachView may load again.
        PollingScheduler.cancel(2)
    }

    private fun handleLoadError(error: Throwable) {
        Timber.e(error)
        requestInProgress = false

        // replaceScreen swaps this screen for the fail screen instead of pushing it, and the flag
        // reset above lets a later loadOrder run.
        router.replaceScreen(FailScreen(FailScreenData(
            "addressDetailsEditFragment",
            orderId,
            isNetworkError = error.isNetworkError())))
    }

    private fun handleOrderInfo(orderInfo: OrderInfo) {
        // A result that arrives after a switch to client-address mode is ignored, and a new
        // order may load.
        val currentOrderId = orderId ?: run { requestInProgress = false; return }
        when {
            // in these statuses the details stay editable and the order keeps being reloaded
            orderInfo.status == 1
                    || orderInfo.status == 2
                    || orderInfo.status == 7 -> {
                val loader = PollingScheduler.Task(2)
                loader.setAction { loadOrder(currentOrderId) }
                loader.start()
                // Only the first result fills the fields, so polling reloads do not overwrite what
                // the user is typing.
                if (clientAddress == null) {
                    val address: ClientAddress = orderInfo.route.first()
                    clientAddress = address
                    viewState.showAddressDetails(address.details)
                    val poiName = address.place.poiName
                    val addressName = poiName.ifEmpty { address.place.address }
                    viewState.showAddressName(addressName)
                }
            }
            else ->
                router.replaceScreen(OrderProcessingScreen(currentOrderId))
        }
        requestInProgress = false
    }

    private fun loadOrder(orderId: Long) {
        // Merges triggers from the poll task, the bus and attach into one outstanding request; a
        // call made while one is running is dropped, not queued.
        if (requestInProgress)
            return
        // Also returns in client-address mode, even when called with an id.
        if (this.orderId == null)
            return
        requestInProgress = true
        subscribeSingle(orderProcessingUseCase.getOrderInfo(orderId),
            { orderInfo -> handleOrderInfo(orderInfo) },
            { error -> handleLoadError(error) })

    }

    /**
     * In order mode this hides the keyboard and opens the order processing screen. Otherwise it
     * falls back to router.exit().
     */
    fun finishWithOrder() {
        val currentOrderId = orderId
        if (currentOrderId != null) {
            viewState.hideKeyboard()
            router.replaceScreen(OrderProcessingScreen(currentOrderId))
        }
        else
            router.exit()
    }

    fun saveOrderAddress(addressDetails: ClientAddress.AddressDetails) {
        viewState.hideKeyboard()
        val currentOrderId = orderId
        // In order mode the details are sent to the server, and navigation happens only on
        // success. Without an order they go to setDepartureDetails and navigation follows at once.
        if (currentOrderId != null)
            subscribeSingle(orderProcessingUseCase.updateAddressDetails(currentOrderId, addressDetails),
                { finishWithOrder() },
                { error -> handleOrderFailure(error) })
        else {
            orderUseCase.setDepartureDetails(addressDetails)
            finishWithOrder()
        }

    }

    fun addToMyAddresses(addressDetails: ClientAddress.AddressDetails) {
        // In order mode clientAddress stays null until the first order info loads, so an early tap
        // does nothing.
        val address = clientAddress ?: return
        // The new details are written into the held address first, so the stored entity and later
        // uses of clientAddress see them.
        address.details = addressDetails
        subscribeCompletable(myAddressesUseCase.addAddress(AddressEntity(
            0, "",
            toAddressData(address.place),
            address.details.flatNumber,
            address.details.frontDoorNumber,
            address.details.comment,
            address.extras)),
            {
                viewState.showAddressSaved()
            },
            { Timber.e(it) })
    }

    private fun handleOrderFailure(error: Throwable) {
        Timber.e(error)

        viewState.hideKeyboard()
        // navigateTo pushes the fail screen on top of this one, unlike the replaceScreen in
        // handleLoadError, so back returns to the editor.
        router.navigateTo(FailScreen(FailScreenData(
            "addressDetailsEditFragment",
            orderId)))
    }
}
