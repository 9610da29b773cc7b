/*
 * Loads the client's payment methods together with the one in use and lets the user pick, delete
 * or add one. orderId and fromMenu, set by loadPayments, steer each later step: 0 targets the
 * local draft store, and any other id goes through the repository for that order. loadPayments
 * comes first, because load and the action methods read these fields. One load runs at a time.
 */
package com.gartebex.ui.main.paymentMethods.selection

import app.data.repository.ActiveOrderStore
import app.data.repository.OrderRepository
import bus.RxBusCommon
import com.gartebex.ui.common.base.BasePresenter
import com.gartebex.ui.navigation.AdditionCardScreen
import com.gartebex.ui.navigation.ReplenishmentScreen
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import moxy.InjectViewState
import payment.PaymentMethods.DebtPaymentMethod
import payment.PaymentMethods.PaymentMethod
import ru.terrakok.cicerone.Router
import timber.log.Timber

/**
 * Payment selection for the order draft (orderId 0) or for a running order: lists the client's methods
 * from the taxi service with the one in use selected; uses, deletes, adds methods, tops up a debt account.
 */
@InjectViewState
class PaymentSelectionPresenter(
    private val router: Router,
    private val orderRepository: OrderRepository,
    private val activeOrderStore: ActiveOrderStore,
    private val rxBus: RxBusCommon
) : BasePresenter<PaymentSelectionView>() {

    private var loading: Disposable? = null
    private var orderId = 0L
    private var fromMenu = false

    fun loadPayments(orderId: Long, fromMenu: Boolean = false) {
        this.orderId = orderId
        this.fromMenu = fromMenu
        load()
    }

    fun onRefresh() = load()

    private fun load() {
        loading?.dispose()
        val methods = orderRepository.getPaymentMethods()
        // For the draft the selected method comes from the store; for an order it is the payment
        // in that order's info, fetched alongside the list by zipWith.
        val withSelected = if (orderId == 0L) methods.map { it to activeOrderStore.getPaymentMethod() }
        else methods.zipWith(orderRepository.getOrderInfo(orderId)) { list, info -> list to info.payment }
        loading = withSelected
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (list, selected) ->
                viewState.showPaymentMethods(list)
                // Matches by id; with no match or no selected method, indexOfFirst gives -1, which
                // is raised to 0, so the first row is selected.
                viewState.selectPosition(list.indexOfFirst { it.id == selected?.id }.coerceAtLeast(0))
                viewState.showAddPaymentOption()
                viewState.hideRefreshing()
            }, ::onError)
    }

    fun onPaymentMethodClick(paymentMethod: PaymentMethod) =
        if (paymentMethod is DebtPaymentMethod) viewState.showPayDebtDialog(paymentMethod)
        else viewState.showPaymentOptionsDialog(paymentMethod)

    /**
     * The draft takes the method at once (opened from the drawer, the drawer then tells the new preferred method);
     * a running order only once the service accepted it.
     */
    fun usePaymentMethod(paymentMethod: PaymentMethod) {
        if (orderId == 0L) {
            activeOrderStore.setPaymentMethod(paymentMethod)
            if (fromMenu) rxBus.post(paymentMethod)
            router.exit()
        } else subscribeCompletable(orderRepository.changePaymentMethod(orderId, paymentMethod), { router.exit() }, ::onError)
    }

    fun deletePaymentMethod(id: Long) = subscribeCompletable(orderRepository.deletePaymentMethod(id), {
        // Deleting the draft's chosen method clears it in the store before the list reloads.
        if (orderId == 0L && activeOrderStore.getPaymentMethod()?.id == id) activeOrderStore.setPaymentMethod(null)
        load()
    }, ::onError)

    fun topUpPersonalAccount(paymentMethod: DebtPaymentMethod) = router.navigateTo(ReplenishmentScreen(paymentMethod))

    fun onAddPaymentClick() = router.navigateTo(AdditionCardScreen())

    fun onBackPressed() = router.exit()

    /**
     * Shared by load and change failures: it stops the refresh indicator and shows the network
     * error.
     */
    private fun onError(error: Throwable) {
        Timber.e(error)
        viewState.hideRefreshing()
        viewState.showNetworkError()
    }

    override fun onDestroy() {
        // The running load is disposed with the presenter.
        loading?.dispose()
        super.onDestroy()
    }
}
