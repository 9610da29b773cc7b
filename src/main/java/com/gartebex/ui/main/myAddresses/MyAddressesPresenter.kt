/*
 * Loads the saved addresses from the repository on every attach and passes them to the view. An
 * empty list also brings up an OK dialog that says so. Removal deletes through the repository
 * first, and only then drops the row. Any failure is logged, hides the progress bar and shows an
 * error message.
 */
package com.gartebex.ui.main.myAddresses

import app.data.repository.DriverRepository
import app.myaddress.MyAddressView
import com.gartebex.client.millenium.R
import com.gartebex.ui.common.base.BasePresenter
import com.gartebex.ui.navigation.MyAddressDetailsScreen
import model.MyAddress
import moxy.InjectViewState
import ru.terrakok.cicerone.Router
import timber.log.Timber

/** The client's saved addresses (Room): lists them, opens one's details, removes one. */
@InjectViewState
class MyAddressesPresenter(
    private val router: Router,
    private val myAddressesUseCase: DriverRepository,
    private val text: (Int) -> String
) : BasePresenter<MyAddressView>() {

    /** MyAddressView skips every command while detached, so each attach loads the list again. */
    override fun attachView(view: MyAddressView?) {
        super.attachView(view)
        // A load runs on each attach, so returning from the details screen shows fresh data.
        subscribeSingle(myAddressesUseCase.getAddresses(), { addresses ->
            viewState.hideProgress()
            viewState.showAddresses(addresses)
            // An empty result still replaces the list, then adds the explanatory dialog.
            if (addresses.isEmpty()) viewState.showDialog(text(R.string.ok), text(R.string.my_addresses_empty))
        }, ::showError)
    }

    fun openDetails(address: MyAddress) = router.navigateTo(MyAddressDetailsScreen(address))

    fun removeAddress(address: MyAddress) =
        subscribeCompletable(myAddressesUseCase.removeAddress(address.id), { viewState.removeAddress(address.id) }, ::showError)

    fun exit() = router.exit()

    private fun showError(error: Throwable) {
        Timber.e(error)
        viewState.hideProgress()
        viewState.showMessage(text(R.string.my_addresses_error))
    }
}
